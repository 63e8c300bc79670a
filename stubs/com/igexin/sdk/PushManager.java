// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves: there is no push service here; initialize hands the app a client id the way the SDK does, as a broadcast, and binding an alias is only logged.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers with the (absent) push service: the app's receiver gets action 10002 with a client id. */
    public void initialize(Context context) {
        Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }

    public boolean bindAlias(Context context, String alias) {
        Log.i("PushManager", "bind alias " + alias);
        return true;
    }
}
