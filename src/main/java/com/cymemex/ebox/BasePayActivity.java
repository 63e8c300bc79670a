/*
 * Runs the shared payment screen for a package item: the user picks Alipay or WeChat Pay in a
 * radio group and taps commit. Both methods first send a prepay request to the server, and the
 * response chooses the next step. Alipay is then paid directly with the prepay data. WeChat needs
 * a second server request to get a prepay id before its SDK is called. Success is kept in
 * paySuccess, set by the Alipay callback or by an EventBus event for WeChat.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.garrolia.payutil.PayCallback;
import com.garrolia.payutil.PayStatus;
import com.garrolia.payutil.alipay.AlipayHelper;
import com.garrolia.payutil.wechat.WechatPayHelper;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.MoneyDetail;
import com.cymemex.ebox.data.pay.BasePayRequest;
import com.cymemex.ebox.data.pay.PrepayResponse;
import com.cymemex.ebox.data.pay.WechatPrepayRequest;
import com.cymemex.ebox.data.pay.WechatPrepayResponse;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.nvanbenschoten.motion.ParallaxImageView;

import java.io.Serializable;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class BasePayActivity<PackageItem extends MoneyDetail & Serializable> extends IBaseActivity {

    public PackageItem packageItem;
    private String productDescription;
    /**
     * Three fixed slots filled by init; the pause and resume handlers expect all three to be set.
     */
    private ParallaxImageView[] parallaxImageViews = new ParallaxImageView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // init runs here because findViewById only works after the layout is inflated, so
        // subclasses must pass a layout with payType and the three parallax image ids.
        super.setContentView(layoutResID);
        init();
    }

    private void init() {
        // Unchecked cast: the item is read from the launching intent as a MoneyDetail.
        packageItem = (PackageItem) XIntent.readSerializableExtra(this, MoneyDetail.class);
        payType = (RadioGroup) findViewById(R.id.payType);
        payType.clearCheck();
        // Clearing and then checking the first child selects index 0 (Alipay) by default.
        payType.check(payType.getChildAt(0).getId());
        parallaxImageViews[0] = (ParallaxImageView) findViewById(R.id.parallaxImageViewA);
        parallaxImageViews[1] = (ParallaxImageView) findViewById(R.id.parallaxImageViewB);
        parallaxImageViews[2] = (ParallaxImageView) findViewById(R.id.parallaxImageViewC);
    }

    public abstract boolean isSendPackage();

    int getSelectIndex() {
        // The index counts all children of the group, so commit's 0 and 1 assume the first two
        // children are the radio buttons.
        View rb = payType.findViewById(payType.getCheckedRadioButtonId());
        return payType.indexOfChild(rb);
    }
    @Override
    public void onPause() {
        super.onPause();
        for (ParallaxImageView v : parallaxImageViews) {
            v.unregisterSensorManager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog still open, such as the one kept after a WeChat pay call that
        // started.
        Helper.dismissProgressDialog(context);
        for (ParallaxImageView v : parallaxImageViews) {
            v.registerSensorManager();
        }
    }

    public void commit(View view) {
        int selectItemIndex = getSelectIndex();
        // Index 0 is Alipay and 1 is WeChat. Any other index, such as -1 when nothing is checked,
        // does nothing.
        switch (selectItemIndex) {
            case 0:
            case 1:
                prepay(selectItemIndex == 0);
                break;
            default:
        }
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    PrepayResponse prepayResponse;

    void prepay(boolean alipay) {
        BasePayRequest request = new BasePayRequest();
        // The same prepay request serves both methods; only the pay mode flag differs.
        request.setPayMode(alipay);
        request.setType(isSendPackage());
        request.package_id = packageItem.getPackageId();
        sendRequest(HttpCommand.prepay, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, final Dialog progressDialog) {
                prepayResponse = Helper.parseResponse(packet, PrepayResponse.class);
                // The payment that runs is the one the prepay was requested for.
                if (alipay) {
                    alipay();
                } else {
                    wechatPay();
                }
                return true;
            }
        }, request.toMap());
    }

    public void alipay() {
        AlipayHelper alipayUtil = new AlipayHelper(this);
        // Needs prepayResponse, set by prepay just before this call; the trade number and the
        // alipay field come from it.
        alipayUtil.pay("示例科技", productDescription, packageItem.getToPayMoney(), prepayResponse.out_trade_no, prepayResponse.alipay, new PayCallback() {
            @Override
            public void callback(PayStatus result) {
                switch (result) {
                    case waiting:
                        Helper.showDialog(context, "支付完成，正在刷新订单状态");
                        break;
                    // default sits above failed, so any unlisted status falls through and shows
                    // the same retry message.
                    default:
                    case failed:
                        Helper.showDialog(context, "支付不成功，请重新支付");
                        break;
                    case dataError:
                        Helper.showDialog(context, "dataError");
                        break;
                    case ok:
                        paySuccess = true;
                        // Only the ok status marks success and closes the screen.
                        finish();
                        break;
                }
            }
        });
    }


    /**
     * Created on the first WeChat response, reused afterwards, and released in onDestroy.
     */
    WechatPayHelper wechatPayHelper;
    private boolean paySuccess;

    void wechatPay() {
        WechatPrepayRequest r = new WechatPrepayRequest();
        r.out_trade_no = (prepayResponse.out_trade_no);
        r.recharge_id = (prepayResponse.recharge_id);
        // The notify URL is taken from the wxpay field of the prepay response.
        r.nofify_url = (prepayResponse.wxpay);
        r.setType(isSendPackage());
        r.package_id = packageItem.getPackageId();
        sendRequest(HttpCommand.wechatPay, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                WechatPrepayResponse prepayResponse = Helper.parseResponse(packet, WechatPrepayResponse.class);
                if (wechatPayHelper == null) {
                    wechatPayHelper = new WechatPayHelper(context);
                }

                boolean ok = wechatPayHelper.pay(prepayResponse.prepay_id);

                // If the SDK call fails the dialog is closed here; otherwise it stays open until
                // onResume.
                if (!ok) {
                    progressDialog.dismiss();
                }
                return true;
            }
        }, r.toMap());
    }

    /**
     * WeChat results arrive only through this EventBus tag, which needs the registration made in
     * onCreate.
     */
    @Subscriber(tag = "wx_pay_result")
    void onWxPayResult(boolean success) {
        paySuccess = success;
    }

    RadioGroup payType;

    public boolean isPaySuccess() {
        return paySuccess;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus drops this activity.
        EventBus.getDefault().unregister(this);
        if (wechatPayHelper != null) {
            wechatPayHelper.unregisterApp();
        }
    }
}
