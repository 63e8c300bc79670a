/*
 * Tests the sent-packages tab of MainActivity, a sent package's detail screen, the list and
 * summary screens hosted by BaseListActivity, and the parcel-tracking page. It relies on
 * SendTestBase for the server, order creation, raw requests (call), polling, looper idling and
 * reading texts and started screens. Most tests change state with a direct call to the server and
 * then make the screen reload: by posting on EventBus, by pausing and resuming, or by building it
 * anew. They then poll until the new text shows. sentTab is the shared entry point: it switches
 * MainActivity to the send tab and waits until the fragment's adapter holds two packages.
 */
package com.cymemex.ebox;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cymemex.ebox.data.AddressItemUse;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.eboxlibrary.BaseListActivity;
import com.cymemex.eboxlibrary.Helper;
import com.garrolia.xintent.XIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.simple.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sent tab and a sent package's detail, and the list screens of the older version. The seed's
 * user has sent two packages: one under way (730000000001 to 李四), one done (SF0000000002 to 王五).
 */
public class PackageListsTest extends SendTestBase {

    /**
     * The header adapter is unwrapped so header views are not counted, and a list with no adapter
     * yet counts as 0, so polling can start before the first reply.
     */
    static int items(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    static View row(ListView list, int position) {
        return CollectPackagesTest.row(list, position);
    }

    /** The sent tab, once it lists the two packages sent. */
    SendPackageListFragment sentTab(MainActivity main) throws Exception {
        // Switching tabs adds the fragment, and the short idle lets that work run before the
        // fragment is looked up by its tag.
        main.setCurrentTab(MainActivity.Tab.send);
        idleFor(10);
        final SendPackageListFragment f = (SendPackageListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SendPackageListFragment.class.getName());
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // The adapter stays null until the first reply arrives, so both checks are needed;
                // the default status tab then holds two packages.
                return f.adapter != null && f.adapter.getCount() == 2;
            }
        });
        return f;
    }

    @Test
    public void sentTabOpensTheSteps() throws Exception {
        int id = newOrder(false);
        final SendPackageListFragment f = sentTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        final ListView list = (ListView) f.getView().findViewById(R.id.listView);
        assertTrue(texts(list).contains("李四"));
        // the new one waits for its receiver; once given, the refreshed row shows them
        assertTrue(texts(list).contains("由收件人填写"));
        // type 2 sets the receiver and savetolist 0 keeps the address out of the address book; the
        // fragment is not told of this call.
        call(HttpCommand.useAddress, "package_id", id, "type", 2, "savetolist", 0, "name", "周七",
                "telphone", "13600000000", "province", "北京", "city", "北京", "district", "朝阳区", "addr", "建国路88号");
        // Posting true under TAG_REFRESH makes the fragment reload; the refreshed row then shows
        // name and number separated by two spaces.
        EventBus.getDefault().post(true, SendPackageListFragment.TAG_REFRESH);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return texts(list).contains("周七  13600000000");
            }
        });

        // the second tab: the packages done
        ((RadioGroup) f.getView().findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return texts(list).contains("王五");
            }
        });
        list.performItemClick(row(list, 1), 1, 0);
        waitForStart();
        // The steps screen is started from the application context, so the intent is read from the
        // application's shadow.
        Intent steps = org.robolectric.Shadows.shadowOf(server.app()).getNextStartedActivity();
        assertEquals(SendPackageStepsActivity.class.getName(), steps.getComponent().getClassName());
        // The steps screen receives the package's PackageDetail serialized in the intent.
        assertEquals("SF0000000002", XIntent.readSerializableExtra(steps, PackageDetail.class).number);
    }

    PackageDetail detail(int id) throws Exception {
        // Parses the server's detail reply into PackageDetail, which openDetail hands to the
        // screen as an XIntent extra, the way the list screens open it.
        return Helper.parseResponse(call(HttpCommand.sendPackageDetail, "package_id", id), PackageDetail.class);
    }

    SendPackageDetailActivity openDetail(int id) throws Exception {
        return Robolectric.buildActivity(SendPackageDetailActivity.class,
                new XIntent(server.app(), SendPackageDetailActivity.class, detail(id))).setup().get();
    }

    @Test
    public void sentDetailEditsTheSender() throws Exception {
        int id = newOrder(false);
        final SendPackageDetailActivity a = openDetail(id);
        // With no receiver given, the screen shows the fill-in text, and the delete button is not
        // shown for this order.
        assertEquals("由收件人填写", text(a, R.id.textViewNameGet));
        assertFalse(a.findViewById(R.id.buttonDelete).isShown());
        a.findViewById(R.id.senderLayout).performClick();
        assertEquals(AddressManager.class.getName(), started());

        // the address book sets the sender, then tells the screen
        call(HttpCommand.useAddress, "package_id", id, "type", 1, "savetolist", 0, "name", "赵六", "telphone", "13500000000",
                "province", "四川", "city", "成都", "district", "青羊区", "addr", "人民南路一段1号");
        // meanwhile the receiver has filled in theirs
        call(HttpCommand.useAddress, "package_id", id, "type", 2, "savetolist", 0, "name", "李四", "telphone", "13700000000",
                "province", "北京", "city", "北京", "district", "朝阳区", "addr", "建国路88号");
        // The posted AddressItemUse makes the screen fetch the whole detail again, so the receiver
        // set directly on the server shows up as well as the sender.
        EventBus.getDefault().post(new AddressItemUse(), "address_item_use");
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // The detail screen joins name and number with one space, where the list row uses
                // two.
                return text(a, R.id.textViewNameSend).equals("赵六 13500000000");
            }
        });
        assertEquals("李四 13700000000", text(a, R.id.textViewNameGet));
    }

    @Test
    public void sentDetailDeletesADoneOrder() throws Exception {
        // The done order is looked up on the server, not assumed, and its id opens the detail.
        int done = finished();
        SendPackageDetailActivity a = openDetail(done);
        assertEquals("运单号：SF0000000002", text(a, R.id.textViewPackageNumber));
        assertEquals("重量：1.00kg", text(a, R.id.textViewWeight));
        a.findViewById(R.id.buttonDelete).performClick();
        clickPositive();
        // After the confirmation, the server's success dialog must be dismissed before the screen
        // goes back to MainActivity.
        waitForDialogText("操作成功");
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(10);
        assertEquals(MainActivity.class.getName(), started());
        // No done orders remain on the server afterwards, so the delete reached the server.
        assertEquals(0, ((Number) Helper.parse2map(call(HttpCommand.sendPackageList, "status", 2, "page", 0, "pagesize", 10)).get("count")).intValue());
    }

    int finished() throws Exception {
        // Asks the server for the first 10 packages of status 2 and takes the id of the first one;
        // an empty list fails here.
        java.util.Map<?, ?> first = (java.util.Map<?, ?>) ((java.util.List<?>) Helper.parse2map(
                call(HttpCommand.sendPackageList, "status", 2, "page", 0, "pagesize", 10)).get("list")).get(0);
        return ((Number) first.get("id")).intValue();
    }

    static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        // The short idle lets the click's request and dialog work run before the caller checks.
        idleFor(10);
    }

    /** The older list of sent packages, hosted by BaseListActivity: a package to store shows its code, a done one its detail. */
    @Test
    public void olderSentListOpensTheDetail() throws Exception {
        int toStore = newOrder(false);
        // BaseListActivity.start hosts the given page class, and next builds the activity it
        // started.
        BaseListActivity.start(server.app(), PackageListPage.class);
        final BaseListActivity host = next(BaseListActivity.class);
        // The page fragment sits in android.R.id.content of its host.
        final PackageListPage page = (PackageListPage) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                idleFor(500); // the list shows its reply no sooner than 1.5 s after asking
                // Three entries, counted without header views, so row positions below are one more
                // than the entry index.
                return page.getView() != null && items((ListView) page.getView().findViewById(R.id.listView)) == 3;
            }
        });
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // the newest first, after the divider header: the new order waits for its receiver (16)
        assertTrue(texts(row(list, 1)).contains("待存入"));
        list.performItemClick(row(list, 1), 1, 0);
        waitForStart();
        // A package still to be stored opens ToStorePackageActivity, which must show the open-box
        // code that the server's detail holds for it.
        assertEquals("开箱码：" + detail(toStore).code, text(next(ToStorePackageActivity.class), R.id.textViewQrcode));
        list.performItemClick(row(list, 2), 2, 0);
        waitForStart();
        PackageDetailActivity detail = next(PackageDetailActivity.class);
        assertEquals("已完成", text(detail, R.id.textViewStatus));
        assertEquals("运单号：SF0000000002", text(detail, R.id.textViewPackageNumber));
        assertEquals("快递柜：武侯祠驿站", text(detail, R.id.textViewProviderAddress));
    }

    /** The older summary of sent packages: one count per status group, in the order of its filter. */
    @Test
    public void olderSentSummaryCountsEachGroup() throws Exception {
        newOrder(false); // waits for its receiver (16): to store
        BaseListActivity.start(server.app(), PackageListDetailPage.class);
        final BaseListActivity host = next(BaseListActivity.class);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                View items = host.findViewById(R.id.itemLayout);
                // Each count reads "-" until the summary reply arrives, so no "-" left means all
                // groups are filled.
                return items != null && !texts(items).contains("-");
            }
        });
        // texts joins every text with a newline, so the string alternates each group's label with
        // its count, in filter order.
        assertEquals("待存入\n1\n验视中\n0\n待支付\n1\n拒收待取回\n0\n拒收已取回\n0\n已完成\n1\n", texts(host.findViewById(R.id.itemLayout)));
    }

    @Test
    public void trackingPageListsTheGoings() throws Exception {
        server.server.listen(80);
        // key_type picks the courier and key_post_id the waybill number the page asks about.
        final Kuaidi100Activity tracking = Robolectric.buildActivity(Kuaidi100Activity.class,
                new Intent(server.app(), Kuaidi100Activity.class).putExtra("key_type", "shunfeng")
                        .putExtra("key_post_id", "SF0000000002")).setup().get();
        final ListView list = (ListView) tracking.findViewById(R.id.listView);
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // More than one row means the goings have arrived; the short idle then lets the
                // list draw them before its texts are read.
                return list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        idleFor(100);
        String rows = texts(list);
        assertTrue(rows, rows.contains("寄件人已下单"));

        // a number with no goings yet: the screen's own tip
        final Kuaidi100Activity none = Robolectric.buildActivity(Kuaidi100Activity.class,
                new Intent(server.app(), Kuaidi100Activity.class).putExtra("key_type", "shunfeng")
                        .putExtra("key_post_id", "SF0000009999")).setup().get();
        // For a number with no goings the screen shows its own tip view rather than rows.
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return none.findViewById(R.id.textViewTip).isShown();
            }
        });
    }

    /** Back from a sent package's steps, only its row is asked for again and shows what changed. */
    @Test
    public void sentRowRefreshesAfterItsSteps() throws Exception {
        int id = newOrder(false);
        // The controller is kept so MainActivity can be paused and resumed later, as it is when
        // the steps screen is closed.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final SendPackageListFragment f = sentTab(main.get());
        final ListView list = (ListView) f.getView().findViewById(R.id.listView);
        // List positions are one more than adapter indexes: if the new order is item 0 it sits at
        // position 1, otherwise at 2.
        int position = f.adapter.getItem(0).package_id == id ? 1 : 2;
        list.performItemClick(row(list, position), position, 0);
        waitForStart();
        assertEquals(SendPackageStepsActivity.class.getName(), started());
        call(HttpCommand.useAddress, "package_id", id, "type", 2, "savetolist", 0, "name", "周七",
                "telphone", "13600000000", "province", "北京", "city", "北京", "district", "朝阳区", "addr", "建国路88号");
        // Pausing and resuming is what makes the fragment ask again; without it the row keeps the
        // old text, and the wait below does not end.
        main.pause().resume();
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return texts(list).contains("周七  13600000000");
            }
        });
    }
}
