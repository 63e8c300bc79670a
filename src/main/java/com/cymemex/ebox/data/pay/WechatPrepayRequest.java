/*
 * WeChat prepay request: the base pay fields plus nofify_url, out_trade_no and recharge_id.
 */
package com.cymemex.ebox.data.pay;

public class WechatPrepayRequest extends BasePayRequest {
    public String nofify_url;
    public String out_trade_no;
    public String recharge_id;
}
