/*
 * Robolectric tests that sign in a number with StandInServerRule, open MainActivity through
 * StartTest.openMain and drive its home and me tabs, plus LoginActivity's host panel. Background
 * work is awaited by polling a Condition with StandInServerRule.waitFor. Started screens are read
 * from the shadow activity's queue of started intents, and some are then built with Robolectric so
 * that their title and loaded URL can be checked. Each test depends on what the rule's server
 * returns for the number it logs in with.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.ebox.data.HttpCommand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home and me tabs of MainActivity, signed in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * Polls until the newest dialog is showing and its R.id.textViewMessage text equals message
     * exactly, then returns that dialog; a dialog that lacks that view never matches.
     */
    static Dialog waitForDialog(final String message) throws Exception {
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                View v = d == null ? null : d.findViewById(R.id.textViewMessage);
                return d != null && d.isShowing() && v != null && message.equals(((TextView) v).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeListsRecentSendsAndAsksToPayFirst() throws Exception {
        // The test expects this number to have recent sends on record, one of them still unpaid.
        rule.login("13800000000");
        final MainActivity main = StartTest.openMain(rule);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        // The home list is expected to hold at least one and at most three recent sends.
        assertTrue(list.getAdapter().getCount() > 0 && list.getAdapter().getCount() <= 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李四  13700000000", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        // With sends on record, the new-user prompt layout stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.toSendPackageLayout).getVisibility());

        main.findViewById(R.id.sendPackage).performClick();
        Dialog ask = waitForDialog("您有快件尚未支付运费，请先完成支付");
        // Confirming closes the dialog and then starts SendPackageStepsActivity, which the wait
        // below picks up.
        ask.findViewById(R.id.buttonPositive).performClick();
        assertFalse(ask.isShowing());
        // peek leaves the intent in the queue, so the getNextStartedActivity call that follows
        // still returns it.
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        assertEquals(SendPackageStepsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newUserIsAskedToSendAndGoesToTheForm() throws Exception {
        // A number with no sends on record, for which toSendPackageLayout is expected to become
        // visible.
        rule.login("13812345678");
        final MainActivity main = StartTest.openMain(rule);
        final View toSend = main.findViewById(R.id.toSendPackageLayout);
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return toSend.getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.sendPackage2).performClick();
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        assertEquals(CommitPackageInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The banner's page that shows the ad of that title. */
    static View ad(ViewGroup pager, String title) {
        // Pages are matched by their AdItem tag, so the test does not depend on the index a page
        // sits at.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object item = pager.getChildAt(i).getTag();
            if (item instanceof com.cymemex.ebox.data.AdItem && title.equals(((com.cymemex.ebox.data.AdItem) item).title)) {
                return pager.getChildAt(i);
            }
        }
        // Only pages currently attached as children are searched; an ad that is not among them
        // fails the test.
        throw new AssertionError("no page shows " + title);
    }

    @Test
    public void adBannerShowsTheAdsAndAnAdOpensItsPage() throws Exception {
        rule.login("13812345678");
        final MainActivity main = StartTest.openMain(rule);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager);
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return pager.getAdapter() != null;
            }
        });
        // The adapter count is the ad count times 10000, here 2 * 10000 = 20000 for two ads, and
        // there is one indicator radio per ad.
        assertEquals(2 * 10000, pager.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.radioIndicator)).getChildCount());
        // the second ad links nowhere: a tap opens nothing; the first opens its page
        ad(pager, "智能柜取件").performClick();
        // getNextStartedActivity returns null when nothing was started, so this checks that the
        // tap opened nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ad(pager, "寄件新人礼").performClick();
        com.cymemex.eboxlibrary.AdActivity page = Robolectric.buildActivity(com.cymemex.eboxlibrary.AdActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("寄件新人礼", ((TextView) page.findViewById(R.id.titleTextview)).getText().toString());
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL is the host followed by the event path with id, appid and the uuid from the
        // stored settings.
        assertEquals(rule.host + "/page/event?id=1&appid=1&uuid=" + Common.getSettings(main).getUuid(), url);
    }

    @Test
    public void meShowsTheNumberAndLogsOut() throws Exception {
        rule.login("13812345678");
        MainActivity main = StartTest.openMain(rule);
        main.setCurrentTab(MainActivity.Tab.me);
        // Idling the main looper runs whatever the tab switch queued before the phone text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("13812345678", ((TextView) main.findViewById(R.id.textViewPhone)).getText().toString());

        main.findViewById(R.id.buttonServiceAgreement).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, web).setup().get();
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.titleTextview)).getText().toString());
        // The agreement page loads the URL held in the agreement string resource.
        assertEquals(main.getString(R.string.agreement),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        main.findViewById(R.id.logoOut).performClick();
        Dialog ask = waitForDialog("退出当前账号？");
        ask.findViewById(R.id.buttonPositive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the login flag but keeps the stored mobile number.
        assertFalse(Common.getSettings(main).isLogin());
        assertEquals("13812345678", Common.getMobile(main));
    }

    @Test
    public void hostPanelAddsAHostThatOutlivesARestart() throws Exception {
        // No login is done first; the host panel is the parent view of LoginActivity's URL text.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView url = (TextView) login.findViewById(R.id.textViewUrl);
        assertEquals("Host: " + HttpCommand.login.getHost(), url.getText().toString());
        assertEquals("versionName: 1.0", ((TextView) ((View) url.getParent()).findViewById(R.id.textViewVersion)).getText().toString());

        ((View) url.getParent()).performClick();
        // Tapping the panel opens a list dialog; its positive button leads to an edit dialog for a
        // new host.
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        list.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog edit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The added host points at the port of the rule's own server.
        String added = "http://localhost:" + rule.server.port();
        ((android.widget.EditText) shadowOf(edit).getView()).setText(added);
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Host: " + added, url.getText().toString());
        assertEquals(added, HttpCommand.login.getHost());

        // a restart: the settings are read again from their file, and they set the host
        java.lang.reflect.Field settings = com.cymemex.ebox.data.Setting.class.getDeclaredField("settings");
        // Clearing the cached static settings and HttpCommand's host makes both be rebuilt from
        // storage on the next getSettings call.
        settings.setAccessible(true);
        settings.set(null, null);
        HttpCommand.setHost(null);
        assertEquals(added, Common.getSettings(rule.app()).getHost());
        assertEquals(added, HttpCommand.login.getHost());
        // The added host is also kept in the list of known hosts.
        assertTrue(Common.getSettings(rule.app()).getHosts().contains(added));
    }
}
