package com.cymemex.ebox;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cymemex.ebox.activity.PackageGradeActivity;
import com.cymemex.ebox.activity.SendPackageFeedbackActivity;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.Kuaidi100Util;
import com.cymemex.ebox.view.FlowLayout;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.base.CallbackOne;
import com.garrolia.xintent.XIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SendPackageStepsActivityTest extends SendTestBase {

    /** The steps screen of a package, opened as a push opens it (with its id). */
    SendPackageStepsActivity open(int packageId) throws Exception {
        final SendPackageStepsActivity a = Robolectric.buildActivity(SendPackageStepsActivity.class,
                new XIntent(server.app(), SendPackageStepsActivity.class, packageId)).setup().get();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // p is set only once the detail reply is in; tests read the screen after this.
                return a.p != null;
            }
        });
        return a;
    }

    /** The seed's finished (paid) order of the user. */
    int finishedOrder() throws Exception {
        // Lists the user's orders with status 2, first page of ten, and digs the first entry's id
        // out of the nested list of maps.
        Map<String, Object> data = Helper.parse2map(call(HttpCommand.sendPackageList, "status", 2, "page", 0, "pagesize", 10));
        return ((Number) ((Map<?, ?>) ((List<?>) data.get("list")).get(0)).get("id")).intValue();
    }

    @Test
    public void cancelsAnOrderWaitingForItsReceiver() throws Exception {
        int id = newOrder(false);
        SendPackageStepsActivity a = open(id);
        // the receiver is still to be filled in: the first step and its actions
        assertTrue(a.findViewById(R.id.step1).isShown());
        // With no receiver yet, step one offers filling it in oneself, and step two shows no
        // deposit code.
        assertTrue(texts(a.findViewById(R.id.step1)).contains("自己填写"));
        assertFalse(texts(a.findViewById(R.id.step2)).contains("存件码"));

        a.findViewById(R.id.topRightIcon).performClick();
        assertTrue(dialogText().contains("确定取消订单？"));
        // The positive button sends the cancel, and the screen finishing marks the reply handled.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return a.isFinishing();
            }
        });
        // The server then reports status 15 for this order.
        assertEquals(15, Helper.parse2int(call(HttpCommand.sendPackageDetail, "package_id", id), "status"));
    }

    @Test
    public void changesTheCourier() throws Exception {
        final SendPackageStepsActivity a = open(newOrder(true));
        a.changePackageCompany(null);
        // The courier dialog is titled with the route of the order made with a receiver.
        waitForDialogText("成都 到 北京");
        // 天府广场智能柜's couriers: 顺丰, 中通, 圆通, 韵达
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        View zto = list.getAdapter().getView(1, null, list);
        // Row 1 is the second courier; its row shows the first-weight and further-weight prices.
        assertEquals("首重12.0元 续重2.0元", ((TextView) zto.findViewById(R.id.textViewPrice)).getText().toString());
        list.performItemClick(null, 1, 1);
        waitForDialogText("操作成功");
        // the screen's next look at the package
        idleFor(5000);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return "中通快递".equals(a.p.mail_company);
            }
        });
    }

    @Test
    public void paysAFetchedPackage() throws Exception {
        // The id comes from the sendPackageValid reply rather than from newOrder.
        int id = Helper.parse2int(call(HttpCommand.sendPackageValid), "package_id");
        SendPackageStepsActivity a = open(id);
        assertTrue(a.findViewById(R.id.moneyLayout).isShown());
        // 中通 2 kg from 成都 to 北京: 10 + 2 (another city) + 2 for the second kg
        assertEquals("运费14.00元", text(a, R.id.textViewMoney));
        a.toPay(null);
        // toPay starts PayActivity, taken off the started-activity list.
        assertEquals(PayActivity.class.getName(), started());
    }

    @Test
    public void ratesAFinishedDeliveryAndShowsItsTracking() throws Exception {
        final SendPackageStepsActivity a = open(finishedOrder());
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // The tracking text comes from a further reply, so the test waits for it in the
                // tracking layout.
                return texts(a.findViewById(R.id.kuaidiLayout)).contains("运费已支付，快件已发出");
            }
        });
        a.copyPackageNumber(null);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF0000000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // shared for a coupon: the link names this package
        a.findViewById(R.id.buttonShare).performClick();
        waitForDialogText("复制链接");
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewCopy).performClick();
        // The share link carries the package id that p holds.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/page/discount?package_id=" + a.p.package_id));

        a.findViewById(R.id.ratingBarLayout).performClick();
        waitForStart();
        PackageGradeActivity grade = nextNotShown(PackageGradeActivity.class);
        FlowLayout tags = (FlowLayout) grade.findViewById(R.id.flowLayout);
        // Five tags; tapping the second appends its text and a semicolon to the text field.
        assertEquals(5, tags.getChildCount());
        tags.getChildAt(1).performClick();
        assertEquals("速度快;", ((EditText) grade.findViewById(R.id.editText)).getText().toString());
        ((RatingBar) grade.findViewById(R.id.ratingBar)).setRating(4);
        grade.commit(null);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // After the grade is committed, the steps screen disables its rating bar and shows
                // the stars given.
                return !a.findViewById(R.id.ratingBar).isEnabled();
            }
        });
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void sendsFeedback() throws Exception {
        SendPackageStepsActivity a = open(finishedOrder());
        a.feedback(null);
        waitForStart();
        SendPackageFeedbackActivity feedback = nextNotShown(SendPackageFeedbackActivity.class);
        RadioGroup options = (RadioGroup) feedback.findViewById(R.id.radioGroup);
        // four options with a line between each two
        assertEquals(7, options.getChildCount());
        ((RadioButton) options.getChildAt(2)).setChecked(true);
        feedback.commit(null);
        waitForDialogText("感谢你的反馈");
    }

    @Test
    public void aNewCourierKeepsOnePollGoing() throws Exception {
        SendPackageStepsActivity a = open(newOrder(true));
        // 中通, as picked from the courier list
        SendPackageStepsActivity.Company zto = new SendPackageStepsActivity.Company();
        zto.id = 2;
        a.submitNewCompany(zto);
        waitForDialogText("操作成功");
        // the polls waiting on the main thread's queue
        java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int polls = 0;
        for (Object m = head.get(android.os.Looper.getMainLooper().getQueue()); m != null; m = next.get(m))
            if (((android.os.Message) m).getCallback() == a.update)
                polls++;
        // Exactly one: submitting a courier leaves a single refresh queued, not one more per
        // change.
        assertEquals(1, polls);
    }

    @Test
    public void courierTrackingEntriesTellTheirTimes() throws Exception {
        final List<List<Kuaidi100Util.Goings>> reply = new ArrayList<>();
        // Calls the tracking helper directly for the seed package number and keeps the list its
        // callback gets.
        new Kuaidi100Util(server.app(), "SF0000000002").fetchData(new CallbackOne<List<Kuaidi100Util.Goings>>() {
            @Override
            public void onCallback(List<Kuaidi100Util.Goings> goings) {
                reply.add(goings);
            }
        });
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return !reply.isEmpty();
            }
        });
        Kuaidi100Util.Goings newest = reply.get(0).get(0);
        // The newest entry's getTime equals its time text parsed as yyyy-MM-dd HH:mm in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(newest.time).getTime(), newest.getTime());
    }
}
