/*
 * Incoming package record from a paged list, holding delivery, fee and terminal fields; its
 * getters derive time values from status flags. PagedResponse exposes one page of records and the
 * total count from the generic response payload.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.IRecordRefresh;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.PackageId;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.DataKey;

import java.io.Serializable;
import java.util.List;

public class IncomePackage implements Serializable, DataKey<Integer>, IRecordRefresh, KeepFiled, PackageId {
    public int package_id;
    public String mail_company;
    public String number;

    public String storer_name;
    public String storer_mobile;
    public String code;
    public String mail_charge;
    public float delivery_charge;
    public float total;
    public String fetch_addr;
    public int pay_status;
    public int terminal_type;   //1为易盒，3为代驿站
    public String terminal_id;
    public String terminal_number;
    public String terminal_contact;
    public int status;  //1为已取件，2为已撤回

    public String detail_address;
    public String business_time;

    public boolean unfold;

    public long store_time;
    long time;  //取件/撤回时间
    long out_time;
    public boolean out_flag;

    public boolean is_merge;    // 1为合并，0单件
    public boolean delivery_oauth;        //  1表示可以上门取件/0表示不能上门取件


    public long getOutTime()
    {
        // Returns 0 unless out_flag is set, so callers need not check the flag themselves.
        return out_flag ? out_time : 0;
    }

    public long getFetchTime()
    {
        // The time field serves two outcomes: with status 2 and time 500, this returns 0 and
        // getFetchBackTime returns 500.
        return status == 1 ? time : 0;
    }

    public long getFetchBackTime()
    {
        return status == 2 ? time : 0;
    }

    @Override
    public Integer getKey() {
        // Keys the record by package id, boxed to Integer for the DataKey contract.
        return package_id;
    }

    @Override
    public boolean needRefresh() {
        // Always returns false, so these list records never ask for a refresh.
        return false;
    }

    @Override
    public int getPackageId() {
        return package_id;
    }

    public class PagedResponse extends ResponsePacket<ResponseData<IncomePackage>> implements PagedData<IncomePackage> {
        @Override
        public List<IncomePackage> getDatas() {
            // Both getters read through the inherited data field and need it to be non-null.
            return data.list;
        }

        @Override
        public int getTotalSize() {
            return data.count;
        }
    }
}
