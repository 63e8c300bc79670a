/*
 * Base for broadcast receivers of push intents: it reads the command code, message payload and
 * client id from the intent extras, with 0 or an empty string when the extras or a value are
 * missing, and sends a pushed message's delivery time to the statistics utility.
 */
package com.cymemex.eboxlibrary.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cymemex.eboxlibrary.data.IPushMessage;
import com.cymemex.eboxlibrary.util.StatisticsUtil;

public abstract class IBaseGeTuiPushReceiver extends BroadcastReceiver {

    /**
     * Yields 0 when the intent has no extras; Bundle.getInt also gives 0 when the "action" key is
     * missing.
     */
    protected int getCMD(Intent intent) {
        int cmd = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            cmd = bundle.getInt("action");
        }
        return cmd;
    }

    @NonNull
    protected String getMsg(Intent intent) {
        String msg = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            byte[] payload = bundle.getByteArray("payload");
            if (payload != null) {
                // The bytes are decoded with the platform default charset.
                msg = new String(payload);
            }
        }
        return msg;
    }

    @NonNull
    protected String getCid(Intent intent) {
        String cid = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            cid = bundle.getString("clientid", "");
        }
        return cid;
    }

    /**
     * 上传推送消息的耗时
     *
     * @param context 上下文
     * @param msg     推送过来的消息
     */
    protected void uploadPushCostTime(Context context, IPushMessage msg) {
        int costTime = msg.getCostTimeMillis();
        // A cost of 0 sends nothing; any other value, negative included, is sent as the
        // PushCostTime event value.
        if (costTime != 0) {
            StatisticsUtil.onEventValue(context, "PushCostTime", costTime);
        }
    }

}
