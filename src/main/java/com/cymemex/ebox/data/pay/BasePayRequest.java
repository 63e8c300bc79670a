/*
 * Fields shared by the pay requests, built on MapHelper; type and pay_mode are package-private and
 * are set only through the two boolean setters.
 */
package com.cymemex.ebox.data.pay;

import com.cymemex.eboxlibrary.util.MapHelper;

public class BasePayRequest extends MapHelper {
    public int package_id;
    int type;

    int pay_mode;

    public void setType(boolean isSend) {
        type = isSend ? 1 : 2;
    }

    public void setPayMode(boolean alipayOrBalance) {
        pay_mode = alipayOrBalance ? 1 : 4;
    }
}
