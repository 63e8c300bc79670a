/*
 * Tests the message centre, a terminal's message list and the event list against
 * StandInServerRule's server. Before each test the seed user logs in, and MessageCenterActivity is
 * built and polled until it shows three threads. The helpers all poll through
 * StandInServerRule.waitFor. waitForRows moves the main looper on while it polls, so delayed list
 * replies land; started waits for an activity start; open taps a row and builds the screen it
 * starts. send issues a request through the app's own BaseActivity.sendRequest and blocks until
 * onSuccess has filled the reply. The tests hide a thread, fetch older messages by pull and by
 * load-more, open an event page, and check how the adapter orders messages with equal times.
 */
package com.cymemex.ebox;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.ebox.data.EProviderMessage;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.ProviderSummary;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.EventDetailActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.base.MessageListBaseAdapter;
import com.cymemex.eboxlibrary.data.EboxEvent;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.garrolia.xintent.XIntent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre, a terminal's messages and the events, for the seed's user: one message from
 * each of the terminals 101 and 103 (their packages), and the events.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();
    MessageCenterActivity centre;
    ListView threads;

    @Before
    public void openTheCentre() throws Exception {
        // Logging in first means the centre's first request is made as this user.
        rule.login("13800000000");
        centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        threads = (ListView) centre.findViewById(R.id.listView);
        // Three threads: the two terminals plus the events thread, which later tests open as
        // terminal "-1".
        waitForRows(threads, 3);
    }

    /** The message list shows a reply no sooner than 1.5 s after asking: the clock is moved on. */
    static void waitForRows(final ListView list, final int rows) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                // Each poll moves the clock on by 100 ms, so about 15 polls pass the delay. Header
                // and footer views are subtracted because a ListView with them reports them in its
                // adapter count.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    /**
     * Finds a thread's adapter position by terminal_id, so the tests don't depend on the order the
     * threads arrive in; a missing thread fails the test.
     */
    int row(String terminal) {
        for (int i = 0; i < threads.getAdapter().getCount(); i++) {
            if (((ProviderSummary) threads.getAdapter().getItem(i)).terminal_id.equals(terminal)) {
                return i;
            }
        }
        throw new AssertionError("no thread of " + terminal);
    }

    /**
     * peek only looks at the next started intent, and get then takes it, so a later call waits for
     * a new start.
     */
    static Intent started(final android.app.Activity from) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens a row as a tap does, and builds the screen it starts. */
    <T extends android.app.Activity> T open(int position, Class<T> screen) throws Exception {
        // No row view is passed, and the position doubles as the id; the centre reacts to the
        // position.
        threads.performItemClick(null, position, position);
        return Robolectric.buildActivity(screen, started(centre)).setup().get();
    }

    static ResponsePacket send(Context context, HttpCommand command, Object... keyValues) throws Exception {
        // A one-element array carries the reply out of the anonymous listener, whose captured
        // locals must be effectively final.
        final ResponsePacket[] reply = new ResponsePacket[1];
        BaseActivity.sendRequest(context, command, new OnNewResponseListener(context) {
            @Override
            public void onSuccess(ResponsePacket packet) {
                reply[0] = packet;
            }
        }, keyValues);
        // Only onSuccess fills the array, so this wait ends only on a success reply.
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    @Test
    public void centreListsTheThreadsAndHidesOne() throws Exception {
        int shop = row("103");
        assertEquals("武侯祠驿站", text(threads.getAdapter().getView(shop, null, threads), R.id.textViewTitle));

        // The long click opens a dialog whose first entry hides the thread; the centre then drops
        // to two rows.
        threads.getOnItemLongClickListener().onItemLongClick(threads, null, shop, shop);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        waitForRows(threads, 2);
        // hidden on the server too: a fresh list leaves it out
        centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        threads = (ListView) centre.findViewById(R.id.listView);
        waitForRows(threads, 2);
        // The empty-list tip stays hidden while any thread remains.
        assertEquals(View.GONE, centre.findViewById(R.id.textViewTip).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertTrue(!((ProviderSummary) threads.getAdapter().getItem(i)).terminal_id.equals("103"));
        }
    }

    @Test
    public void messageListPagesBackToOlderMessages() throws Exception {
        // 11 applications to fetch the package at 101 add 22 messages to its one: 23 in all
        Map<String, Object> data = Helper.parse2map(send(centre, HttpCommand.unfetchlist));
        String packageAt101 = null;
        for (Object p : (List<?>) data.get("list")) {
            Map<?, ?> item = (Map<?, ?>) p;
            if ("101".equals(item.get("terminal_id"))) {
                // package_id comes from the parsed map as a Number, so intValue turns it into a
                // whole-number string for the request.
                packageAt101 = String.valueOf(((Number) item.get("package_id")).intValue());
            }
        }
        for (int i = 0; i < 11; i++) {
            send(centre, HttpCommand.applyFetch, "package_id", packageAt101);
        }

        MessageListActivity messages = open(row("101"), MessageListActivity.class);
        assertEquals("天府广场智能柜", text(messages.findViewById(android.R.id.content), R.id.titleTextview));
        ListView list = (ListView) messages.findViewById(R.id.listView);
        // The first reply is one page of 20, leaving 3 of the 23 messages for the next page.
        waitForRows(list, 20);

        // a pull brings the older page, each message once, all oldest first (by the second)
        SwipeRefreshLayout pull = (SwipeRefreshLayout) messages.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // 20 shown plus the 3 older messages gives 23.
        waitForRows(list, 23);
        ListAdapter rows = list.getAdapter();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 23; i++) {
            EProviderMessage message = (EProviderMessage) rows.getItem(i);
            ids.add(message.id);
            // Each message's time is no earlier than the one above it, so the older page was
            // merged in time order, not just appended at the top.
            assertTrue(i == 0 || ((EProviderMessage) rows.getItem(i - 1)).time <= message.time);
            View view = rows.getView(i, null, list);
            // the date shows above the day's first message
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, view.findViewById(R.id.textViewDate).getVisibility());
            if (message.detail_type == 1) {
                assertEquals("取件申请", text(view, R.id.textViewTitle));
                assertEquals("【SF1029384756】", text(view, R.id.textViewContent));
            }
        }
        // 23 distinct ids across 23 rows: no message appears twice after the two pages were
        // merged.
        assertEquals(23, ids.size());

        messages.findViewById(R.id.buttonMap).performClick();
        assertEquals(ShowEboxOnMapActivity.class.getName(), started(messages).getComponent().getClassName());
    }

    @Test
    public void eventOpensItsPageForThisAppAndUser() throws Exception {
        // The events thread uses terminal_id "-1" in the centre's list.
        MyEventListActivity events = open(row("-1"), MyEventListActivity.class);
        ListView list = (ListView) events.findViewById(R.id.listView);
        waitForRows(list, 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("活动期间每次寄件均可获得一张寄件立减券", text(item, R.id.textViewTitle));
        // Tapping the image starts EventDetailActivity with the event serialized in the intent,
        // which is read back below to build the expected URL.
        item.findViewById(R.id.imageView).performClick();

        Intent detail = shadowOf(events).getNextStartedActivity();
        EboxEvent event = XIntent.readSerializableExtra(detail, EboxEvent.class);
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page must load the event's URL with {appid} set to 1 and {uuid} set to the stored
        // uuid.
        assertEquals(event.getUrl().replace("{appid}", "1").replace("{uuid}", Common.getSettings(page).getUuid()), url);
        // The URL must point at the rule's host event page, and no brace may remain, so no
        // placeholder is left unreplaced.
        assertTrue(url, url.startsWith(rule.host + "/page/event?") && !url.contains("{"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesOfTheSameSecondsKeepTheirOrder() throws Exception {
        MessageListActivity messages = open(row("101"), MessageListActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.listView);
        waitForRows(list, 1);
        // a page of 32 messages sent within two seconds, as they came in
        List<EProviderMessage> page = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            // Times alternate by i % 2: id 0 gets 1431702701, id 1 gets 1431702702, id 2 gets
            // 1431702701 again. The page is therefore not sorted by time when it is handed over.
            page.add(Helper.getGson().fromJson("{\"id\":" + i + ",\"detail_type\":1,\"time\":" + (1431702701 + i % 2) + "}", EProviderMessage.class));
        }
        ListAdapter rows = list.getAdapter();
        // A list with header or footer views returns a HeaderViewListAdapter, so it is unwrapped
        // to reach the MessageListBaseAdapter.
        MessageListBaseAdapter<EProviderMessage> adapter = (MessageListBaseAdapter<EProviderMessage>) (rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows);
        adapter.notifyDataSetChanged(page);
        for (int i = 1; i < 32; i++) {
            // After the adapter has taken the page, the times must never decrease from one item to
            // the next.
            assertTrue(adapter.getItem(i - 1).time <= adapter.getItem(i).time);
        }
    }

    @Test
    public void loadingMoreAtTheEndBringsTheOlderPage() throws Exception {
        // 11 applications to fetch the package at 101: 23 messages, more than a page of 20
        String packageAt101 = null;
        for (Object p : (List<?>) Helper.parse2map(send(centre, HttpCommand.unfetchlist)).get("list")) {
            if ("101".equals(((Map<?, ?>) p).get("terminal_id"))) {
                packageAt101 = String.valueOf(((Number) ((Map<?, ?>) p).get("package_id")).intValue());
            }
        }
        for (int i = 0; i < 11; i++) {
            send(centre, HttpCommand.applyFetch, "package_id", packageAt101);
        }
        MessageListActivity messages = open(row("101"), MessageListActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.listView);
        waitForRows(list, 20);

        // the list stops at its end: the layout loads more, as its scroll listener does
        com.cymemex.eboxlibrary.widget.RefreshLayout layout = (com.cymemex.eboxlibrary.widget.RefreshLayout) messages.findViewById(R.id.swipeRefreshLayout);
        // The scroll listener sets loading before it calls onLoad, so the same order is kept here;
        // onLoad is reached through the private field loadListener.
        layout.setLoading(true);
        ((com.cymemex.eboxlibrary.widget.RefreshLayout.OnLoadListener) ReflectionHelpers.getField(layout, "loadListener")).onLoad();
        waitForRows(list, 23);
    }
}
