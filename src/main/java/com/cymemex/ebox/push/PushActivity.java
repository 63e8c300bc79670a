/*
 * Opens from a push notification, turns the carried PushMessage into an intent for the screen its
 * type points to, hands that intent on and finishes at once. A message is routed only when it is
 * valid and the user is logged in; otherwise no target intent is built. When MainActivity is not
 * yet launched, the target is queued on WaterFallFlow as a node for MainActivity, and the app is
 * started through its launcher intent.
 */
package com.cymemex.ebox.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.Common;
import com.cymemex.ebox.CouponActivity;
import com.cymemex.ebox.IncomePackageListFragment;
import com.cymemex.ebox.MainActivity;
import com.cymemex.ebox.SendPackageStepsActivity;
import com.cymemex.ebox.WebPageActivity;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.util.ExitAppBroadcastHelper;
import com.cymemex.eboxlibrary.util.StatisticsUtil;
import com.cymemex.eboxlibrary.util.WaterFallFlow;

public class PushActivity extends IBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatisticsUtil.onEvent(context, "PushMsgGoing", new StatisticsUtil.MapData("type", "handle"));

        PushMessage msg = XIntent.readSerializableExtra(this, PushMessage.class);
        Log.d(TAG, "onCreate: getMessageId" +msg.getMessageId());
        Intent i = null;
        // An invalid message or a logged-out user leaves i null, and startTaskActivity then only
        // makes sure the app is running.
        if (msg.isValid() && Common.getSettings(context).isLogin()) {
            switch (msg.getMessageType()) {
                case sendPackageDetail:
                    i = new XIntent(context, SendPackageStepsActivity.class, Integer.valueOf(msg.getPackageId()));
                    break;
                case fetchPackageDetail:
                    i = new XIntent(context, MainActivity.class, IncomePackageListFragment.class.getName());
                    break;
                case coupon:
                    i = new XIntent(context, CouponActivity.class);
                    break;
                case web:
                    // getUrl never returns null, so only an empty URL skips the web page.
                    if (!msg.getUrl().isEmpty()) {
                        i = new XIntent(context, WebPageActivity.class, msg.getTitle(), msg.getUrl());
                    }
                    break;
            }
        }
        startTaskActivity(i);
        // finish runs after the hand-off, so this routing screen does not stay on the back stack.
        finish();
    }

    static final String TAG = "TAG";

    /**
     * Starts the target directly only when MainActivity is already launched; with a null target
     * and a running app, nothing is started.
     */
    void startTaskActivity(@Nullable Intent i) {
        if (i != null) {
            if (!ExitAppBroadcastHelper.isLaunched(MainActivity.class)) {
                WaterFallFlow.addFlow(new WaterFallFlow.Node(MainActivity.class, i));
                startApp();
            } else {
                startActivity(i);
            }
        } else if (!ExitAppBroadcastHelper.isLaunched(MainActivity.class)) {
            startApp();
        }
    }

    void startApp() {
        // Starts the package's launcher entry point.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
}
