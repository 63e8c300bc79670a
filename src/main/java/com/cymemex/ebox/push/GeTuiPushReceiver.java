/*
 * Handles push SDK broadcasts for two command codes. A message payload is parsed into a
 * PushMessage and shown as a notification that opens PushActivity. A client id is kept in a static
 * field and uploaded to the server when the user is logged in. That static clientId ties the
 * receiver to initUploadClientIdData and uploadSuccess: it is added to upload maps until
 * uploadSuccess clears it.
 */
package com.cymemex.ebox.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.cymemex.ebox.Common;
import com.cymemex.ebox.R;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.net.NetUtil;
import com.cymemex.eboxlibrary.net.PacketResponseListener;
import com.cymemex.eboxlibrary.push.CancelEventReceiver;
import com.cymemex.eboxlibrary.push.IBaseGeTuiPushReceiver;
import com.cymemex.eboxlibrary.push.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

public class GeTuiPushReceiver extends IBaseGeTuiPushReceiver {
    private static final String tag = "GetuiSdk";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getCMD(intent)) {
            case 10001://message payload
                String data = getMsg(intent);
                Log.i(tag, "receive data:" + data);
                PushMessage msg = Helper.parse(data, PushMessage.class);
                if(msg.isValid()){
                    boolean isLogin = Common.getSettings(context).isLogin();
                    // A valid message while logged out leaves the switch here, so neither the
                    // notification nor the cost-time upload happens.
                    if(!isLogin) {
                        break;
                    }
                    NotificationUtil.showNotification(context, PushActivity.class, CancelEventReceiver.class,
                            context.getString(R.string.action_delete), msg);
                }
                // Runs for invalid messages too, and for valid ones after the notification is
                // shown.
                uploadPushCostTime(context,msg);
                break;
            case 10002://client id
                // Stored before the login check, so other callers of initUploadClientIdData can
                // still attach it even when no upload is sent here.
                clientId = getCid(intent);
                Log.i(tag, "cid:" + clientId);
                String tel = Common.getMobile(context);
                if (!TextUtils.isEmpty(tel)) {
                    // A stored mobile number becomes the push alias for this client.
                    PushManager.getInstance().bindAlias(context, tel);
                }

                // Common is initialised before its settings are read for the login check.
                Common.init(context);
                if (Common.getSettings(context).isLogin()) {
                    NetUtil.sendRequest(context, HttpCommand.updateClientId, new PacketResponseListener(context) {
                        @Override
                        public void onResponse(ResponsePacket response) {
                            uploadSuccess();
                        }

                        @Override
                        public void onFailed(ResponsePacket packet) {
                            Log.i(tag, "onRequestFailed: " + packet.getMessage());
                        }
                    }, initUploadClientIdData(null));
                }

                break;
        }
    }

    private static String clientId;

    /**
     * Clearing the id means later initUploadClientIdData calls add nothing until a new client id
     * arrives.
     */
    public static void uploadSuccess() {
        Log.i(tag, "upload success client id: " + clientId);
        clientId = null;
    }

    public static Map<String, String> initUploadClientIdData(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        // A null or empty id leaves the given map unchanged.
        if (!TextUtils.isEmpty(clientId)) {
            map.put("clientid", clientId);
            map.put("apptype", "1");
        }
        return map;
    }
}
