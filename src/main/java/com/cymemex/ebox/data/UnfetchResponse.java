/*
 * Reports pending packages, with the JSON keys package_id, count and unprocess mapped to clearer
 * names, plus a local shown flag.
 */
package com.cymemex.ebox.data;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.data.KeepFiled;

public class UnfetchResponse implements KeepFiled {
    public int unfetch_package_id;
    @SerializedName("package_id")
    public int send_package_id;
    @SerializedName("count")
    public int incomePackageCount;
    @SerializedName("unprocess")
    public boolean unprocessSendEvent;

    /**
     * 表示是否已经显示过了
     */
    private boolean shown;

    /**
     * A tip exists when either package id is positive; the count and the flag are not checked.
     */
    public boolean hasTip() {
        return send_package_id > 0 || unfetch_package_id > 0;
    }

    /**
     * Once set, shown is never cleared by this class.
     */
    public void setShown() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }
}
