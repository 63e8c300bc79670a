/*
 * Public string fields of a prepay reply: the wxpay and alipay values, out_trade_no, package_id
 * and recharge_id.
 */
package com.cymemex.ebox.data.pay;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class PrepayResponse implements KeepFiled {
    public String wxpay;
    public String out_trade_no;
    public String alipay;
    public String package_id;
    public String recharge_id;
}
