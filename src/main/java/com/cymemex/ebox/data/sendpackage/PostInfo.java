/*
 * Shipping price rule: a first price for the base weight, plus expand_price for each unit beyond
 * it.
 */
package com.cymemex.ebox.data.sendpackage;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;

public class PostInfo implements KeepFiled, Serializable {
    /*
    快递价格
     */
    public float first_price;

    public float expand_price;

    public int base_weight = 1;//首重

    /**
     * With first_price 10, expand_price 2 and base_weight 1, weight 3 gives 10 + 2*2 = 14, and
     * weight 0 gives 10 - 2 = 8.
     */
    public float getTotal(int weight) {
        return first_price * base_weight + (weight - base_weight) * expand_price;
    }
}
