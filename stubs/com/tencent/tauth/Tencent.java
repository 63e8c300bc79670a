// Stand-in for the QQ share SDK (com.tencent.tauth), which no registry serves: QQ is not on this machine, so a share is logged and answers onCancel (nothing was shared).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "share to QQ: " + params.getString("title") + " " + params.getString("targetUrl"));
        listener.onCancel();
    }
}
