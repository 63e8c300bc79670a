// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves: there is no push service here, so binding an alias is only logged.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean bindAlias(Context context, String alias) {
        Log.i("PushManager", "bind alias " + alias);
        return true;
    }
}
