/*
 * Balance payment request: every BasePayRequest field plus the passwd value.
 */
package com.cymemex.ebox.data.pay;

public class BalancePayRequest extends BasePayRequest {
    public String passwd;
}
