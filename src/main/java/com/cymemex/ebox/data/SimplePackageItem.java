/*
 * Row of a package list, keyed by package_id, whose raw status is turned into a PackageStatus on
 * demand. PagedResponse exposes a response's count and list as paged data.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.IRecordRefresh;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.DataKey;

import java.util.List;

public class SimplePackageItem implements KeepFiled, DataKey<Integer>, IRecordRefresh {

    public int package_id;
    public String code;
    public String receiver_name;
    public String receiver_city;
    public int status;
    public boolean outtime_flag;
    public String create_time;

    @Override
    public Integer getKey() {
        return package_id;
    }

    public int iconStatus;

    /**
     * Always true, so every record is treated as needing a refresh.
     */
    @Override
    public boolean needRefresh() {
        return true;
    }

    public PackageStatus getPackageStatus() {
        return PackageStatus.get(status);
    }

    /**
     * The total size is data.count and the page items are data.list, both read from the response's
     * data.
     */
    public class PagedResponse extends ResponsePacket<ResponseData<SimplePackageItem>>
            implements PagedData<SimplePackageItem> {
        @Override
        public int getTotalSize() {
            return data.count;
        }

        @Override
        public List<SimplePackageItem> getDatas() {
            return data.list;
        }
    }

}
