/*
 * Tests PayActivity on an unpaid sent order from the seed data, under StandInServerRule.
 * unpaidOrder logs in and lists the status-1 sent packages through send, which signs the form with
 * SignHelper as the app does, and takes the first unpaid one. start opens PayActivity on it
 * through an XIntent. One test takes the Alipay path to its signing error, and one takes the
 * WeChat path through WXPayEntryActivity, where the static WXAPIStandIn.paid decides the answer. A
 * third checks that choosing a coupon or no coupon changes the amount shown.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.util.SignHelper;
import com.cymemex.ebox.wxapi.WXPayEntryActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.garrolia.xintent.XIntent;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a sent package (issue 9): Alipay stops at its placeholder key, WeChat answers unpaid; its
 * paid switch is set here only. Choosing a coupon redraws the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @After
    public void unpaid() {
        // paid is static, so it is reset after each test; otherwise a test that set it would make
        // the next WeChat payment succeed.
        WXAPIStandIn.paid = false;
    }

    @Test
    public void alipayWithoutKeyIsDataError() throws Exception {
        final PayActivity pay = start(unpaidOrder()).get();
        // The shipped merchant key is a placeholder: signing fails, the code's own error path.
        pay.findViewById(R.id.buttonCommit).performClick();
        // The error dialog must carry the message "dataError", and the pay screen stays open
        // afterwards.
        waitForDialog(pay, "dataError");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void wechatResultReachesPayScreenThroughEntryActivity() throws Exception {
        ActivityController<PayActivity> controller = start(unpaidOrder());
        PayActivity pay = controller.get();
        RadioGroup payType = (RadioGroup) pay.findViewById(R.id.payType);
        // The second radio button selects WeChat, so the commit below takes that path.
        payType.check(payType.getChildAt(1).getId());

        payWithWechat(controller);
        // An unpaid answer neither marks success nor closes the pay screen.
        assertFalse(pay.isPaySuccess());
        assertFalse(pay.isFinishing());

        // Only a test sets the stand-in to paid: the success path closes the pay screen.
        WXAPIStandIn.paid = true;
        payWithWechat(controller);
        assertTrue(pay.isPaySuccess());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void chosenCouponRedrawsPayScreen() throws Exception {
        PackageDetail order = unpaidOrder();
        final PayActivity pay = start(order).get();
        TextView money = (TextView) pay.findViewById(R.id.textViewMoney);
        // The first amount is getToPayMoney rounded to two decimals, the same format as the checks
        // below.
        assertEquals(String.format("¥%.2f", order.getToPayMoney()), money.getText().toString());

        // The first coupon (5 元) comes off the postage; the terminal's charge stays.
        CouponActivity coupons = openCoupons(pay);
        coupons.listView.performItemClick(null, 1, 0);
        waitForFinish(coupons);
        // Only the postage is reduced: with postage 12.00 and charges 3.00 the screen shows
        // ¥10.00.
        assertEquals(String.format("¥%.2f", order.postage - 5 + order.package_charges), money.getText().toString());
        assertEquals("已优惠¥5.00", ((TextView) pay.findViewById(R.id.textViewCouponTip)).getText().toString());

        // The footer: no coupon, the full amount again.
        coupons = openCoupons(pay);
        // Coupons sit at positions 1 through count, so count + 1 is the footer past the last one,
        // which means no coupon.
        coupons.listView.performItemClick(null, coupons.adapter.getCount() + 1, 0);
        waitForFinish(coupons);
        assertEquals(String.format("¥%.2f", order.postage + order.package_charges), money.getText().toString());
    }

    /** A request signed for the signed-in user as the app signs it, for the state a test starts from. */
    static ResponsePacket send(StandInServerRule rule, HttpCommand command, Object... keyValues) throws Exception {
        // keyValueMap pairs up the arguments, and setData adds the signing fields to the same map
        // before it is flattened.
        Map<String, String> form = BaseActivity.keyValueMap(keyValues);
        new SignHelper(rule.app()).setData(command, form);
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            pairs.add(e.getKey());
            pairs.add(e.getValue());
        }
        return rule.post(command, pairs.toArray(new String[0]));
    }

    private PackageDetail unpaidOrder() throws Exception {
        rule.login("13800000000");
        ResponsePacket packet = send(rule, HttpCommand.sendPackageList, "status", 1);
        // The list is turned back into JSON so Gson can map each entry onto PackageDetail.
        String list = Helper.getGson().toJson(((Map<?, ?>) packet.data).get("list"));
        for (PackageDetail p : Helper.getGson().fromJson(list, PackageDetail[].class)) {
            if (!p.isPaid()) {
                return p;
            }
        }
        // Reached only when every status-1 order is already paid.
        throw new AssertionError("no unpaid order");
    }

    private ActivityController<PayActivity> start(PackageDetail order) {
        return Robolectric.buildActivity(PayActivity.class, new XIntent(rule.app(), PayActivity.class, order)).setup();
    }

    private CouponActivity openCoupons(PayActivity pay) throws Exception {
        pay.findViewById(R.id.textViewCouponTip).performClick();
        // The coupon tip starts CouponActivity, and its intent is built into a screen directly,
        // since Robolectric does not start it by itself.
        Intent intent = shadowOf(pay).getNextStartedActivity();
        final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // The coupons load from the server, so the list is clicked only after it has rows.
                return coupons.adapter.getCount() > 0;
            }
        });
        return coupons;
    }

    /** Pays by WeChat; the stand-in sends its answer to the entry activity, which the test starts. */
    private void payWithWechat(ActivityController<PayActivity> controller) throws Exception {
        final PayActivity pay = controller.get();
        pay.findViewById(R.id.buttonCommit).performClick();
        final Intent[] started = new Intent[1];
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity takes the intent off the queue, so the assignment keeps
                // it for the checks below.
                return (started[0] = shadowOf(pay).getNextStartedActivity()) != null;
            }
        });
        assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
        // Pausing PayActivity matches WeChat coming to the front; resuming it afterwards is when
        // the result is seen by the pay screen.
        controller.pause();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, started[0]).setup().get();
        // The entry activity only passes the result on and finishes at once.
        assertTrue(entry.isFinishing());
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // A condition that already holds: the call only adds one waitFor pass between the
                // entry activity and the resume.
                return true;
            }
        });
        controller.resume();
    }

    private static void waitForDialog(final PayActivity pay, final String message) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The message view's id comes from the library's R, and a missing dialog or view
                // counts as not yet shown.
                TextView text = d == null ? null : (TextView) d.findViewById(com.cymemex.eboxlibrary.R.id.textViewMessage);
                return text != null && d.isShowing() && message.equals(text.getText().toString());
            }
        });
        // Dismissing the dialog keeps it from being found again by a later wait.
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void waitForFinish(final CouponActivity coupons) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return coupons.isFinishing();
            }
        });
    }
}
