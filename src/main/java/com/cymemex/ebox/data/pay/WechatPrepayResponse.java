/*
 * WeChat prepay reply fields (prepay_id, out_trade_no, package_id and sign) on the same MapHelper
 * base as the request types.
 */
package com.cymemex.ebox.data.pay;

import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.util.MapHelper;

public class WechatPrepayResponse extends MapHelper implements KeepFiled {
    public String prepay_id;
    public String out_trade_no;
    public String package_id;
    public String sign;
}
