package com.cymemex.ebox;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.util.SignHelper;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.SilentResponseListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the send-package and map tests share: the seed's user (who has orders) signed in, standing
 * at 天府广场 with the location on, and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SendTestBase {
    static final String MOBILE = "13800000000";
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void signIn() throws Exception {
        server.login(MOBILE);
        // as the app's first screen sets it up
        BaseActivity.signUtil = new SignHelper(server.app());
        shadowOf(server.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(30.6574, 104.0657);
    }

    void locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) server.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Sends a command as the app does (signed, as the signed-in user) and waits for the reply. */
    ResponsePacket call(HttpCommand command, Object... keyValue) throws Exception {
        final ResponsePacket[] reply = new ResponsePacket[1];
        BaseActivity.sendRequest(server.app(), command, new SilentResponseListener(server.app()) {
            @Override
            public void onSuccess(ResponsePacket response) {
                reply[0] = response;
            }
        }, keyValue);
        StandInServerRule.waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** The package id of a new order at 天府广场智能柜 (seed: 顺丰 is company 1), with or without a receiver. */
    int newOrder(boolean receiver) throws Exception {
        int id = ((Number) Helper.parse2map(call(HttpCommand.initSendPackage)).get("package_id")).intValue();
        if (receiver)
            call(HttpCommand.useAddress, "package_id", id, "type", 2, "savetolist", 0, "name", "李四", "telphone", "13700000000",
                    "province", "北京", "city", "北京", "district", "朝阳区", "addr", "建国路88号");
        call(HttpCommand.saveOrder, "package_id", id, "images", "", "mail_company_id", 1, "terminal_id", 101,
                "set_addr_type", receiver ? 1 : 2);
        return id;
    }

    /** Builds the activity that was started last, from the intent it was started with. */
    static <T extends Activity> T next(Class<T> cls) {
        return nextController(cls).setup().get();
    }

    /**
     * The same, not laid out on a window: Helper.fixWindowTranslucentStatusScrollViewBug asks for
     * a new layout after each one, which never ends on Robolectric's looper.
     */
    static <T extends Activity> T nextNotShown(Class<T> cls) {
        return nextController(cls).create().start().resume().get();
    }

    private static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }

    /** The class name of the activity started last (taken off the list), or null. */
    static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Waits until an activity was started. */
    static void waitForStart() throws Exception {
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    static void waitFor(StandInServerRule.Condition condition) throws Exception {
        StandInServerRule.waitFor(condition);
    }

    /** Waits until the newest dialog shows the text. */
    static void waitForDialogText(final String text) throws Exception {
        waitFor(new StandInServerRule.Condition() {
            @Override
            public boolean holds() {
                return dialogText().contains(text);
            }
        });
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the texts that the newest dialog shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown())
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
