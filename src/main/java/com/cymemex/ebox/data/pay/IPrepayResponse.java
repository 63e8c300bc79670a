/*
 * Getters for a prepay reply: trade number, WeChat prepay id and Alipay notify URL.
 */
package com.cymemex.ebox.data.pay;

import com.cymemex.eboxlibrary.data.KeepFiled;

public interface IPrepayResponse extends KeepFiled {
    String getOutTradeNo();

    String getWxPrepayId();

    String getAlipayNotifyUrl();
}
