/*
 * Shared payment flow for pages where the user picks a payment method and pays. Subclasses supply
 * the prepay command, its parameters, the response class and the amount. commit sends the prepay
 * request, and its response is kept in res and used to launch either the Alipay or the WeChat Pay
 * helper. Alipay reports back through a callback, while the WeChat result arrives as an event bus
 * message, so the activity registers on the bus in onCreate and unregisters in onDestroy. Both
 * paths set paySuccess and call the onPaySuccess hook.
 */
package com.cymemex.ebox.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.garrolia.payutil.PayCallback;
import com.garrolia.payutil.PayStatus;
import com.garrolia.payutil.alipay.AlipayHelper;
import com.garrolia.payutil.wechat.WechatPayHelper;
import com.cymemex.ebox.R;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.pay.IPrepayResponse;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.nvanbenschoten.motion.ParallaxImageView;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 支付页面的公用逻辑
 */
public abstract class IBasePayActivity extends IBaseActivity {
    private RadioGroup payType;
    private IPrepayResponse res;
    /**
     * 支付是否成功
     */
    private boolean paySuccess;
    private ParallaxImageView[] parallaxImageViews = new ParallaxImageView[3];
    private WechatPayHelper wechatPayHelper;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Every call to setContentView(int) runs init, so subclass layouts must contain the payType
     * group and the three parallax image views; other setContentView overloads skip this.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        init();
    }

    private void init() {
        payType = (RadioGroup) findViewById(R.id.payType);
        // Clearing and then checking the first child makes payment method 0 the default selection.
        payType.clearCheck();
        payType.check(payType.getChildAt(0).getId());
        parallaxImageViews[0] = (ParallaxImageView) findViewById(R.id.parallaxImageViewA);
        parallaxImageViews[1] = (ParallaxImageView) findViewById(R.id.parallaxImageViewB);
        parallaxImageViews[2] = (ParallaxImageView) findViewById(R.id.parallaxImageViewC);
    }

    /**
     * 获取用户选择的支付方式的下标
     */
    protected int getSelectIndex() {
        // Converts the checked button's id to its position in the group, which commit and the
        // prepay response use as the payment method: 0 for Alipay, 1 for WeChat Pay.
        return payType.indexOfChild(payType.findViewById(payType.getCheckedRadioButtonId()));
    }

    @Override
    public void onPause() {
        // Sensor listeners of the parallax views are released while the page is paused and
        // registered again in onResume.
        super.onPause();
        for (ParallaxImageView v : parallaxImageViews) {
            v.unregisterSensorManager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes any progress dialog still showing when the page comes back to the foreground.
        Helper.dismissProgressDialog(context);
        for (ParallaxImageView v : parallaxImageViews) {
            v.registerSensorManager();
        }
    }

    public void commit(View view) {
        int selectItemIndex = getSelectIndex();
        // Any index other than 0 or 1 falls through and sends no request.
        switch (selectItemIndex) {
            case 0:
            case 1:
                boolean isAlipay = selectItemIndex == 0;
                prepay(isAlipay);
                break;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected void prepay(final boolean isAlipay) {
        prepay(getPrepayCommand(), getPrepayParams(isAlipay), getPrepayResponseCls());
    }

    private void prepay(HttpCommand command, Map<String, String> params, final Class<? extends IPrepayResponse> responseCls) {
        sendRequest(command, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                IBasePayActivity.this.res = Helper.parseResponse(packet, responseCls);
                // The branch follows the selection at the time the response arrives, not the
                // isAlipay value used to build the parameters.
                if (getSelectIndex() == 0) {
                    alipay();
                } else {
                    wechatPay();
                }
                return true;
            }
        }, params);
    }

    /**
     * 获取预支付接口地址
     */
    protected abstract HttpCommand getPrepayCommand();

    /**
     * 获取预支付接口参数
     */
    protected abstract Map<String, String> getPrepayParams(boolean isAlipay);

    protected abstract Class<? extends IPrepayResponse> getPrepayResponseCls();

    protected abstract float getToPayMoney();

    /**
     * 微信支付回调
     */
    @Subscriber(tag = "wx_pay_result")
    void onWxPayResult(boolean ok) {
        // Receives the WeChat result posted under the tag wx_pay_result; a false result is
        // recorded and no hook is called.
        paySuccess = ok;
        if (isPaySuccess()) {
            onPaySuccess();
        }
    }

    /**
     * Empty hook that subclasses override to react once payment succeeds.
     */
    public void onPaySuccess() {

    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    private void alipay() {
        AlipayHelper alipayUtil = new AlipayHelper(this);
        // The merchant label is fixed, while the description comes from setDescription and the
        // amount, order number and notify URL come from the subclass and the prepay response;
        // description is null unless set before paying.
        alipayUtil.pay("示例商户", description, getToPayMoney(), res.getOutTradeNo(), res.getAlipayNotifyUrl(), new PayCallback() {
            @Override
            public void callback(PayStatus result) {
                switch (result) {
                    case ok:
                        paySuccess = true;
                        onPaySuccess();
                        break;
                    // A waiting status only reports that the order state is being refreshed;
                    // paySuccess stays unchanged.
                    case waiting:
                        Helper.showDialog(context, "支付完成，正在刷新订单状态");
                        break;
                    case failed:
                        Helper.showDialog(context, "支付不成功，请重新支付");
                        break;
                    case dataError:
                        Helper.showDialog(context, "dataError");
                        break;
                    default:
                        Helper.showDialog(context, "支付不成功，请重新支付");
                        break;
                }
            }
        });
    }

    private void wechatPay() {
        // The helper is created once, reused for later payments and released in onDestroy.
        if (wechatPayHelper == null) {
            wechatPayHelper = new WechatPayHelper(context);
        }
        boolean ok = wechatPayHelper.pay(res.getWxPrepayId());
        // When starting the payment fails, the progress dialog is closed at once.
        if (!ok) {
            Helper.dismissProgressDialog(context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (wechatPayHelper != null) {
            wechatPayHelper.unregisterApp();
        }
    }
}
