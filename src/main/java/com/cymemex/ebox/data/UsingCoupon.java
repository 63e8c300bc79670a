/*
 * Coupon with the amounts of one use: total, postage and the discount read from the JSON key
 * discount.
 */
package com.cymemex.ebox.data;

import com.google.gson.annotations.SerializedName;

public class UsingCoupon extends Coupon {

    public float total;
    public float postage;
    public @SerializedName("discount") float discountMoney;


}
