/*
 * Holds the server's prepay reply for a scanned payment and exposes its trade number, Alipay field
 * and WeChat prepay id through IPrepayResponse. PrepayData is a separate holder that carries an id
 * and an option value.
 */
package com.cymemex.ebox.data;

import com.cymemex.ebox.data.pay.IPrepayResponse;

public class PrepayResponse4Scan implements IPrepayResponse {
    String prepay_id;
    String ali_pay;
    String out_trade_no;
    float money;//void:存入免费

    public static final class PrepayData {
        public PrepayData(int id) {
            this.id = id;
        }

        public int id;
        public float opt;//0:会员余额支付,1:会员余额支付&支付宝支付,2:无支付,个人支付.
    }

    @Override
    public String getOutTradeNo() {
        return out_trade_no;
    }

    @Override
    public String getAlipayNotifyUrl() {
        return ali_pay;
    }

    @Override
    public String getWxPrepayId() {
        return prepay_id;
    }
}
