package com.cymemex.ebox;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cymemex.ebox.push.GeTuiPushReceiver;
import com.cymemex.ebox.push.PushActivity;
import com.cymemex.ebox.push.PushMessage;
import com.cymemex.eboxlibrary.Helper;
import com.garrolia.xintent.XIntent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the client id broadcast, a message shown as a notification, and the tap that routes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String MOBILE = "13812345678";
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /** Activities left over from earlier tests would count as running. */
    @Before
    public void forgetOtherTestsActivities() throws Exception {
        // Both fields are static, so get(null) reads them, and each is emptied in place.
        Field live = com.cymemex.eboxlibrary.util.ExitAppBroadcastHelper.class.getDeclaredField("map");
        live.setAccessible(true);
        ((Map<?, ?>) live.get(null)).clear();
        Field flow = com.cymemex.eboxlibrary.util.WaterFallFlow.class.getDeclaredField("list");
        flow.setAccessible(true);
        ((Collection<?>) flow.get(null)).clear();
    }

    /**
     * The value's type picks the extra: a byte array goes in as one, and anything else is cast to
     * String, so any other type throws ClassCastException.
     */
    void push(int action, String key, Object value) {
        Intent intent = new Intent(rule.app(), GeTuiPushReceiver.class).putExtra("action", action);
        if (value instanceof byte[]) {
            intent.putExtra(key, (byte[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        rule.app().sendBroadcast(intent);
        // The broadcast is delivered on the main looper; idling it runs the receiver now.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clientIdWaitsForTheLoginThenIsUploaded() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Before any login the id is kept: initUploadClientIdData still carries it under clientid.
        push(10002, "clientid", "cid-1");
        assertEquals("cid-1", GeTuiPushReceiver.initUploadClientIdData(null).get("clientid"));

        rule.login(MOBILE);
        push(10002, "clientid", "cid-2");
        // After login a new id is sent, and the kept data emptying counts as the upload done; it
        // is polled because the upload is asynchronous.
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return GeTuiPushReceiver.initUploadClientIdData(null).isEmpty();
            }
        });
    }

    @Test
    public void messageTapWaitsForTheMainScreen() throws Exception {
        rule.login(MOBILE);
        // Action 10001 carries a UTF-8 JSON payload. The notification is then looked up under id 7
        // and must sit on a channel that exists.
        push(10001, "payload", "{\"id\":5,\"title\":\"取件提醒\",\"summary\":\"您有新包裹\",\"package_id\":7}".getBytes("UTF-8"));
        NotificationManager manager = (NotificationManager) rule.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("您有新包裹", shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
        // No main screen is up yet, so PushActivity finishes at once and starts WelcomeActivity
        // instead.
        assertTrue(push.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        // a second message, tapped before the app is up, waits as well
        PushMessage coupon = Helper.parse("{\"id\":7,\"summary\":\"您有新优惠券\"}", PushMessage.class);
        Robolectric.buildActivity(PushActivity.class, new XIntent(rule.app(), PushActivity.class, coupon)).setup();

        MainActivity main = StartTest.openMain(rule);
        // Opening MainActivity replays what was held in order: the coupon screen for the second
        // message, then an intent back to MainActivity. Delivered through onNewIntent, that intent
        // switches to the fetch tab.
        assertEquals(CouponActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        main.onNewIntent(target);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.Tab.fetch.ordinal(), main.tabHost.getCurrentTab());
    }

    @Test
    public void typesRouteToTheirScreens() throws Exception {
        rule.login(MOBILE);
        StartTest.openMain(rule);
        // Each pair is a message id and the screen it must open. The JSON below also carries
        // package_id and activity_url, so every route finds what it needs.
        String[][] routes = {{"1", SendPackageStepsActivity.class.getName()}, {"14", SendPackageStepsActivity.class.getName()},
                {"8", CouponActivity.class.getName()}, {"9", WebPageActivity.class.getName()}};
        for (String[] route : routes) {
            PushMessage msg = Helper.parse("{\"id\":" + route[0] + ",\"package_id\":7,\"activity_url\":\"http://app.example/a\"}", PushMessage.class);
            PushActivity push = Robolectric.buildActivity(PushActivity.class,
                    new XIntent(rule.app(), PushActivity.class, msg)).setup().get();
            // The id is the failure message, so a broken route names itself.
            assertEquals(route[0], route[1], shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
