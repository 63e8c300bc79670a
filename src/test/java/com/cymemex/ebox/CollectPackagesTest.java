package com.cymemex.ebox;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePackage;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.widget.RefreshLayout;
import com.garrolia.qrcode.ScanLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collecting packages: the fetch tab, scanning a terminal's code, paying and opening its door, and
 * a received package's detail. The seed's user owes 12 元 at 天府广场智能柜 (EBOX-1001); packages
 * the user sends to 13700000000 wait there for that user with nothing to pay.
 */
public class CollectPackagesTest extends SendTestBase {
    static final String RECEIVER = "13700000000";

    /** Sends count packages to RECEIVER, then signs RECEIVER in. */
    void receive(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            newOrder(true);
        }
        server.login(RECEIVER);
    }

    IncomePackageListFragment fetchTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentTab(MainActivity.Tab.fetch);
        idleFor(10);
        final IncomePackageListFragment f = (IncomePackageListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(IncomePackageListFragment.class.getName());
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return f.adapter != null && !f.adapter.isEmpty();
            }
        });
        return f;
    }

    @Test
    public void fetchTabListsPackagesAndLoadsMore() throws Exception {
        receive(10);
        final IncomePackageListFragment f = fetchTab();
        assertEquals(10, f.adapter.getCount());
        ListView list = (ListView) f.getView().findViewById(R.id.listView);
        View row = row(list, 0);
        assertTrue(((TextView) row.findViewById(R.id.textViewQrcode)).getText().toString().matches("取件码：\\d{6}"));
        assertTrue(((TextView) row.findViewById(R.id.textViewAddress)).getText().toString().startsWith("取件点：天府广场智能柜"));

        // scrolled to the bottom, the list asks for the next page
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight());
        }
        idleFor(100);
        ((RefreshLayout) f.getView().findViewById(R.id.swipeRefreshLayout)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return f.adapter.getCount() == 11;
            }
        });

        // the second tab (status 1) has none yet
        RadioGroup tabs = (RadioGroup) f.getView().findViewById(R.id.radioGroupType);
        tabs.getChildAt(1).performClick();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return f.adapter.isEmpty();
            }
        });
        assertTrue(f.getView().findViewById(R.id.noRecordLayout).isShown());
    }

    /** A row's actions: the pickup QR, the timeline, home delivery only at a station that offers it, merged numbers. */
    @Test
    public void fetchRowActions() throws Exception {
        IncomePackageListFragment f = fetchTab();
        final ListView list = (ListView) f.getView().findViewById(R.id.listView);
        // the newest first: 天府广场智能柜 (a box, 12 元 to pay), then 武侯祠驿站 (a station)
        View box = row(list, 0), station = row(list, 1);
        assertTrue(texts(station).contains("送件到家"));
        assertFalse(texts(box).contains("送件到家"));

        box.findViewById(R.id.textViewQrcode).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewQrcode));

        clickText(box, "详情");
        assertTrue(texts(box).contains("投递完成，该快件需要支付12.0元"));

        clickText(station, "送件到家");
        assertTrue(dialogText().contains("营业时间：09:00-21:00"));
        final android.app.Dialog home = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.buttonCommit).performClick();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != home;
            }
        });
        // asked once: pulled again, the station offers it no more
        f.pullRefreshHelper.onRefresh();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return !texts(row(list, 1)).contains("送件到家");
            }
        });

        // a merged package shows its first number, unfolded all of them
        IncomePackage merged = f.adapter.getItem(0);
        merged.is_merge = true;
        merged.number = "A1";
        f.adapter.notifyDataSetChanged();
        View row = row(list, 0);
        assertTrue(texts(row).contains("-A1"));
        merged.number = "A1,A2";
        f.adapter.notifyDataSetChanged();
        row = row(list, 0);
        row.findViewById(R.id.packageNumberLayout).performClick();
        assertTrue(texts(row).contains("-A1\n" + merged.mail_company + "-A2"));
    }

    /** The row at a position, as the list lays it out. */
    static View row(ListView list, int position) {
        idleFor(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Scanning the terminal's code with packages to pay: choose them, pay, and the payment (a stand-in, or the empty balance) fails. */
    @Test
    public void scanOwedPackagesThenPayUnpaid() throws Exception {
        scan("EBOX-1001");
        SelectToPayPackageActivity select = next(SelectToPayPackageActivity.class);
        assertEquals("天府广场智能柜", text(select, R.id.textViewTitle));
        assertEquals("支付12.00元", text(select, R.id.buttonCommit));
        select.findViewById(R.id.buttonCommit).performClick();
        waitForStart();
        IncomePackagePayActivity pay = next(IncomePackagePayActivity.class);
        assertEquals("¥12.00", text(pay, R.id.textViewMoney));
        // WeChat (the stand-in) answers unpaid: the pay screen stays, nothing to fetch yet
        RadioGroup payType = (RadioGroup) pay.findViewById(R.id.payType);
        payType.check(payType.getChildAt(1).getId());
        pay.findViewById(R.id.buttonCommit).performClick();
        waitForStart();
        next(com.cymemex.ebox.wxapi.WXPayEntryActivity.class);
        idleFor(10);
        assertFalse(pay.isPaySuccess());
        assertFalse(pay.isFinishing());
        // nor does the balance, which holds nothing
        payType.check(payType.getChildAt(2).getId());
        pay.findViewById(R.id.buttonCommit).performClick();
        waitForDialogText("余额不足");
        assertFalse(pay.isPaySuccess());
    }

    /** Scanning where nothing is owed lists the packages; the door opens, and a failed door offers the contacts. */
    @Test
    public void scanThenOpenTheDoor() throws Exception {
        receive(0);
        scan("EBOX-1001");
        final PackageTerminalActivity terminal = next(PackageTerminalActivity.class);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return terminal.adapter.getCount() == 1;
            }
        });
        ListView list = (ListView) terminal.findViewById(R.id.listView);
        View row = row(list, 1);
        row.findViewById(R.id.buttonAction).performClick();
        waitForDialogText("号柜门已打开");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonFailed).performClick();
        waitForDialogText("快递柜：天府广场智能柜");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        assertTrue(terminal.isFinishing());

        // the package was taken: the terminal has none left for the user
        scan("EBOX-1001");
        next(PackageTerminalActivity.class);
        waitForDialogText("天府广场智能柜，暂无待取快件");
    }

    /** Shows the terminal's code to the camera of a new scan screen. */
    void scan(String code) throws Exception {
        show(scanner(), code);
        waitForStart();
    }

    /** The scan screen (from the home tab), its preview surface made. */
    ScanLayout scanner() {
        QRCodeScanActivity a = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        ScanLayout layout = (ScanLayout) a.findViewById(R.id.finderview);
        SurfaceView surface = (SurfaceView) layout.getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return layout;
    }

    /** The camera (the device) sends the layout a preview frame of the code. */
    static void show(ScanLayout layout, String code) throws Exception {
        Camera camera = ReflectionHelpers.getField(layout, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
    }

    /** An unknown code: the error, then the scan goes on once it is closed. */
    @Test
    public void unknownCodeThenScanAgain() throws Exception {
        final ScanLayout layout = scanner();
        show(layout, "NOT-A-TERMINAL");
        waitForDialogText("无法识别的二维码");
        // no code is read while the error shows
        show(layout, "EBOX-1001");
        idleFor(500);
        assertEquals(null, started());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        idleFor(10);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() throws Exception {
                show(layout, "EBOX-1001");
                return org.robolectric.Shadows.shadowOf(server.app()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(SelectToPayPackageActivity.class.getName(), started());
    }

    /** A preview frame (NV21) that shows the QR code of text. */
    static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * width + x] = x < height && m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    @Test
    public void receivedPackageDetail() throws Exception {
        Map<String, Object> p = (Map<String, Object>) ((List<?>) Helper.parse2map(call(HttpCommand.unfetchlist, "status", 0, "page", 0, "pagesize", 10)).get("list")).get(1);
        IncomePackageDetailActivity.show(Robolectric.setupActivity(android.app.Activity.class), ((Number) p.get("package_id")).intValue());
        waitForStart();
        IncomePackageDetailActivity a = next(IncomePackageDetailActivity.class);
        assertEquals("待取", text(a, R.id.textViewStatus));
        assertEquals("取件码：" + p.get("code"), text(a, R.id.textViewQrcode));
        // stored 60 hours ago, past the 48 free ones
        assertTrue(((TextView) a.findViewById(R.id.textViewCountdown)).getHint().toString().contains("存放超时"));
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.imageViewQrcode)).getDrawable());
        // a station's package: ask the station to hand it over, then its messages
        assertTrue(a.findViewById(R.id.applyFetchPackageLayout).isShown());
        a.applyFetchPackage(null);
        waitForStart();
        assertEquals(MessageListActivity.class.getName(), started());
        // what it owes (a day past the free hours) is paid as at its terminal
        a.toPay(null);
        waitForStart();
        assertEquals("¥2.00", text(next(IncomePackagePayActivity.class), R.id.textViewMoney));
    }

    @Test
    public void leftDetailStopsItsCountdown() throws Exception {
        receive(1);
        Map<String, Object> p = (Map<String, Object>) ((List<?>) Helper.parse2map(call(HttpCommand.unfetchlist, "status", 0, "page", 0, "pagesize", 10)).get("list")).get(0);
        IncomePackageDetailActivity.show(Robolectric.setupActivity(android.app.Activity.class), ((Number) p.get("package_id")).intValue());
        waitForStart();
        ActivityController<IncomePackageDetailActivity> detail = Robolectric.buildActivity(IncomePackageDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TextView countdown = (TextView) detail.get().findViewById(R.id.textViewCountdown);
        String left = countdown.getText().toString();
        // stored just now: 48 free hours left
        assertTrue(left, left.matches("\\(剩余存放时间4[78]小时\\d+分\\)"));
        // the user goes back; two days later the closed screen is still as it was left
        detail.pause().stop().destroy();
        idleFor(49 * 3600 * 1000L);
        assertEquals(left, countdown.getText().toString());
    }

    /** Loading more leaves the list where it was scrolled, at its end, however long it has grown. */
    @Test
    public void fetchTabStaysAtTheEndWhileLoadingMore() throws Exception {
        receive(141);
        final IncomePackageListFragment f = fetchTab();
        ListView list = (ListView) f.getView().findViewById(R.id.listView);
        RefreshLayout pull = (RefreshLayout) f.getView().findViewById(R.id.swipeRefreshLayout);
        while (f.adapter.getCount() < 141) {
            final int count = f.adapter.getCount();
            idleFor(100);
            for (int i = 0; i < list.getCount(); i++) {
                list.scrollListBy(list.getHeight());
            }
            idleFor(100);
            int first = list.getFirstVisiblePosition();
            pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idleFor(100);
            assertTrue(first + " > " + list.getFirstVisiblePosition(), list.getFirstVisiblePosition() >= first);
            waitFor(new StandInServerRule.Condition() {
                @Override
                public boolean holds() {
                    return f.adapter.getCount() > count;
                }
            });
        }
    }
}
