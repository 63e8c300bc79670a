package com.cymemex.eboxlibrary.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymemex.eboxlibrary.util.StatisticsUtil;

/**
 * Told when the user swipes a push notification away: counted beside PushActivity's "handle".
 */
public class CancelEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsUtil.onEvent(context, "PushMsgGoing", new StatisticsUtil.MapData("type", "cancel"));
    }
}
