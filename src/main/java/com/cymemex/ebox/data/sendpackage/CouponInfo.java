/*
 * Coupon data with two checks: whether a discount exists, and whether the message should be shown.
 */
package com.cymemex.ebox.data.sendpackage;

import android.text.TextUtils;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;

public class CouponInfo implements KeepFiled, Serializable {
    public float min_money;
    public float discount;
    public String id;
    public String message;
    public int type;

    /**
     * Only type -1 with a non-empty message qualifies, so every other type hides the message.
     */
    public boolean showDiscountMessage() {
        return type == -1 && !TextUtils.isEmpty(message);
    }

    /**
     * A zero or negative discount counts as no coupon.
     */
    public boolean hasCoupon() {
        return discount > 0;
    }

    public float getCoupon() {
        return discount;
    }
}
