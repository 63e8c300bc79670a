/*
 * Full detail of an incoming package, shared through several interfaces for payment, provider
 * display and image viewing. The numeric status is turned into an IncomePackageStatus, which
 * drives both expired and needRefresh. The number field may hold several package numbers joined by
 * commas, and surplus_time is kept in seconds until getRemainingTime converts it.
 */
package com.cymemex.ebox.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.data.BigImages;
import com.cymemex.eboxlibrary.data.ISimpleProviderInfo;
import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class IncomePackageDetail implements KeepFiled, Serializable, MoneyDetail, ISimpleProviderInfo, BigImages
{
    public int package_id;
    public String code;
    /**
     * Gson maps the storer_name and storer_mobile JSON keys onto these courier fields.
     */
    @SerializedName("storer_name")
    public String courier_name;
    @SerializedName("storer_mobile")
    public String courier_mobile;

    public String title;
    public String number;

    public String convenient_mobile;
    public String convenient_name;

    public String terminal_number;
    public String image;
    public List<String> images;

    public int terminal_type;   //1为易盒,3为代驿站

    public int status;      // 0待取件/1已取件,2为已撤回
    public String matter_handle;    // 事件对象
    public String container_name;      //  格子名字
    public String terminal_id;          //  店铺id

    public String branch;
    public double lon;      // 经度
    public double lat;      // 纬度

    public String business_time;        // 营业时间
    public float total;                 // 账单
    public boolean pay_status;

    public Long store_time;                // 寄存时间
    public Long fetch_time;                 // 揽件时间

    boolean is_merge;  //1为合单，0单件
    int package_type; //1为正向件，2为退货件
    long surplus_time;

    boolean outtime;    //是否超期
    long expire_time;   //超时时间

    private boolean refresh;

    public int getPackageCount() {
        // Counts the comma-separated numbers: "A,B,C" gives 3, an empty string still gives 1
        // because split returns one empty element, and a null number throws.
        return number.split(",").length;
    }

    public boolean isCarriageForward() {
        return package_type == 2;   // 1是正常包裹，2是退货件
    }

    public boolean isCombinePackage() {
        return is_merge;
    }

    public boolean expired() {
        // Only an unfetched package can be expired; outtime alone is not enough.
        return getPackageStatus().isUnfetch() && outtime;
    }

    public long getRemainingTime() {
        // Converts seconds to milliseconds.
        return surplus_time * 1000;
    }

    public boolean isPaied() {
        return pay_status;
    }

    public String getOneImage(String tail) {
        // A null list and an empty list both give "".
        if (images == null || images.isEmpty())
        {
            return "";
        }

        // Skips null or empty entries and appends the tail only to the first non-empty one, so
        // "a.jpg" with the tail "_s" gives "a.jpg_s".
        for (String img : images)
        {
            if (!TextUtils.isEmpty(img))
            {
                return img + tail;
            }
        }

        return "";
    }

    public IncomePackageStatus getPackageStatus()
    {
        // status must be 0, 1 or 2; any other value throws from the array lookup in
        // IncomePackageStatus.get.
        return IncomePackageStatus.get(status);
    }

    @Override
    public boolean isEbox() {
        return terminal_type == 1;
    }

    @Override
    public float getToPayMoney() {
        return total;
    }

    @Override
    public int getPackageId() {
        return package_id;
    }

    @Override
    public void setRefreshFlag() {
        refresh = true;
    }

    @Override
    public boolean needRefresh() {
        // Keeps refreshing until the package is received and paid, or withdrawn; for example,
        // status 1 with pay_status false still refreshes. setRefreshFlag forces a refresh for good
        // on this instance.
        return refresh || !getPackageStatus().isFinished(pay_status);
    }

    @Override
    public String getProviderId() {
        return terminal_id;
    }

    @Override
    public String getProviderName() {
        return convenient_name;
    }

    @Override
    public List<String> getImages() {
        return images;
    }

    @Override
    public String[] getPackageNumbers() {
        // Uses the same comma split as getPackageCount, so the array length matches that count.
        return number.split(",");
    }
}
