/*
 * Gson fills this package record from server JSON, with the annotated fields read under differing
 * JSON keys. Its methods turn the raw fields into display values: joined addresses, a package
 * number hidden until payment, coupon-aware amounts, a status group looked up through
 * PackageStatus, and milliseconds for times sent in seconds. State text and tracking entries come
 * from the overloads that take this package. The nested response classes let a paged list read the
 * server's count and list from one packet.
 */
package com.cymemex.ebox.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cymemex.ebox.base.MailCompany;
import com.cymemex.eboxlibrary.data.PackageId;
import com.cymemex.eboxlibrary.data.PagedData;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.ArrayList;
import java.util.List;

public class PackageDetail extends SendPackageStatus implements MoneyDetail, PackageId {

    /**
     * The JSON key "id" fills this field, which getPackageId returns.
     */
    @SerializedName("id")
    public int package_id;
    public String send_name;
    public String send_mobile;
    public String receiver_name;
    public String receiver_mobile;
    public float weight;
    public String mail_company;
    public String code;
    public String pay_type;
    public String number;
    @SerializedName("ap_star")
    public int rating_star;
    public String store_mobile;
    @SerializedName("status_tip_str")
    public String tip;
    public String terminal_name;
    public String terminal_addr;
    public int terminal_id;
    public long cancel_time;
    public float postage;//邮费
    public float package_charges;//报酬

    public String courier_family_name;
    String reason;
    public long create_time;
    public long store_time;
    public long fetch_time;
    long reject_time;
    long reject_fetch_time;
    /**
     * The JSON key is spelled "complte_time", and Gson matches it exactly as written.
     */
    @SerializedName("complte_time")
    long complete_time;
    private String receiver_province;
    private String receiver_city;
    private String receiver_district;
    private String receiver_addr;
    private String send_province;
    private String send_city;
    private String send_district;
    private String send_addr;
    long confirm_time;
    private float discount;
    //付款
    public long pay_time;
    private UsingCoupon coupon;
    private float total;

    public Object[] getStateInfo() {
        return getStateInfo(this);
    }

    public String getCreateTime() {
        // create_time is in seconds, so it is scaled to milliseconds before formatting, for
        // example 1500000000 becomes 1500000000000.
        return dateFormat.format(create_time * 1000);
    }

    public String getItemSendAddress() {
        // Plain concatenation: any part that is null appears as the text "null" in the result.
        return send_city + send_district + send_addr;
    }

    public String getFullSendAddress() {
        return send_province + send_city + send_district + send_addr;
    }

    public String getFullReceiverAddress() {
        return receiver_province + receiver_city
                + receiver_district + receiver_addr;
    }
    public String getItemReceiverAddress() {
        return receiver_city + receiver_district + receiver_addr;
    }

    public String getShowPackageNumber() {
        // A number is masked only when it exists and the package is unpaid; an empty or null
        // number is returned unchanged.
        if (!isPaid() && !TextUtils.isEmpty(number)) {
            return "支付后查看";
        }
        return number;
    }

    public boolean isVisiblePackageNumber() {
        return isPaid() && !TextUtils.isEmpty(number);
    }

    public MailCompany getMailCompany() {
        return MailCompany.parse(mail_company);
    }

    public UsingCoupon getCoupon() {
        return coupon;
    }

    public void setCoupon(UsingCoupon coupon) {
        this.coupon = coupon;
        // Clearing the coupon also resets the stored discount, so getDiscount then reports 0
        // instead of a stale server value.
        if (null == coupon) {
            discount = 0;
        }
    }

    @Override
    public float getToPayMoney() {
        // With a coupon, the amount is the coupon's total plus package_charges, for example 8 + 2
        // = 10. Without one, the server's total is used as is.
        return coupon == null ? total : coupon.total + package_charges;
    }

    public float getDiscount() {
        return coupon == null ? discount : coupon.discountMoney;
    }

    @Override
    public int getPackageId() {
        return package_id;
    }

    /**
     * Once set by setRefreshFlag, this is never cleared in this class, so needRefresh stays true
     * for the object's lifetime.
     */
    private boolean refresh;

    @Override
    public void setRefreshFlag() {
        refresh = true;
    }

    @Override
    public boolean needRefresh() {
        return refresh;
    }

    public List<InnerGoings> getInnerGoings() {
        return getInnerGoings(this);
    }

    // read by PackageDetailActivity and ToStorePackageActivity
    public List<String> images = new ArrayList<>();
    public boolean newPackage;
    int terminal_type;
    boolean outtime_flag;
    long surplus_time;

    public PackageStatus getPackageStatus() {
        // Returns null when status is not listed in any PackageStatus constant.
        return PackageStatus.get(status);
    }

    public boolean isEbox() {
        return terminal_type == 1;
    }

    public boolean isTimeout() {
        return outtime_flag;
    }

    /**
     * surplus_time is in seconds.
     */
    public long getRemainingTime() {
        // Converts seconds to milliseconds, for example 90 becomes 90000.
        return surplus_time * 1000;
    }

    public class Data extends ResponseData<PackageDetail> {
    }

    public class PagedResponse extends ResponsePacket<Data> implements PagedData<PackageDetail> {

        @Override
        public int getTotalSize() {
            // The total row count comes from the server's count field, not from the size of the
            // current page's list.
            return data.count;
        }

        @Override
        public List<PackageDetail> getDatas() {
            return data.list;
        }
    }
}
