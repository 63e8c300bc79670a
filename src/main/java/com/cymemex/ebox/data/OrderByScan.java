/*
 * Order created by a scan, holding the payment id, the amounts due and paid, the balance and a
 * key, with no logic of its own.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

import java.io.Serializable;

public class OrderByScan implements KeepFiled, Serializable {
    public String pay_id;
    public float to_pay;
    public float balance;
    public float deposit_pay;
    public float expired_money;
    public float total;

    public String key;
}
