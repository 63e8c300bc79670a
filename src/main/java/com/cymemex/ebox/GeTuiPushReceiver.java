/*
 * Handles broadcasts from the push SDK, dispatching on the integer "action" extra. Action 10001
 * carries a payload: it is parsed as a JSON PushMessage only when a mobile number is stored, sets
 * tip flags or posts to EventBus, may show a notification, and re-broadcasts ACTION. Action 10002
 * carries the client id: it is kept in the static clientId, bound as an alias to the mobile
 * number, and uploaded with updateClientId when logged in. uploadSuccess clears clientId, and
 * initUploadClientIdData lets other requests carry an id that has not been uploaded yet.
 */
package com.cymemex.ebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PushMessage;
import com.cymemex.ebox.data.SmartData;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.VersonChecker;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class GeTuiPushReceiver extends BroadcastReceiver {
	public GeTuiPushReceiver() {
	}

	public final static String tag = "GetuiSdkDemo";
	/**
	 * A non-null value means a client id is still waiting to be uploaded; uploadSuccess resets it
	 * to null.
	 */
	public static String clientId;
	/**
	 * Evaluates to "com.cymemex.ebox.GeTuiPushReceiver.action", the broadcast sent after each
	 * handled payload.
	 */
	public static String ACTION = "com.cymemex.ebox."
			+ GeTuiPushReceiver.class.getSimpleName() + ".action";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(tag, "onReceive action: " + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null && !TextUtils.isEmpty(Common.getMobile(context))) {
				// The bytes are decoded with the platform's default charset.
				String data = new String(payload);
				Log.i(tag, "receive data:" + data);
				Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				PushMessage pushMsg;
				try {
					pushMsg = Helper.getInstance().getGson()
							.fromJson(data, PushMessage.class);
				} catch (Exception e) {
					// Payload that is not valid JSON leaves the switch, skipping the flags, the
					// notification and the re-broadcast.
					break;
				}
				// Message-only pushes set no flag; new-package pushes set newPackageTip, shop
				// pushes go to EventBus, and any other push sets storeTip.
				if (!pushMsg.isMessageOnly()) {
					if (pushMsg.isNewPackage()) {
						SmartData.newPackageTip.save(context, true);
					} else if (pushMsg.isShopMessage()) {
						EventBus.getDefault().post(pushMsg);
					}else {
						SmartData.storeTip.save(context, true);
					}
				}
				if (!TextUtils.isEmpty(pushMsg.content)) {
					showNotification(context, context.getString(R.string.app_name), pushMsg.content);
				}
				// The broadcast is sent even when the content is empty and no notification was
				// shown.
				context.sendBroadcast(new Intent(ACTION));
			}
			break;
		case 10002:
			// 获取ClientID(CID)，绑定手机号并在已登录时上传到服务器
			clientId = bundle.getString("clientid");
			Log.i(tag, "cid:" + clientId);
			String tel = Common.getMobile(context);
			if (!TextUtils.isEmpty(tel)) {
				PushManager.getInstance().bindAlias(context, tel);
			}
			// Common.init runs before the login settings are read.
			Common.init(context);
			if (Common.getSettings(context).isLogin()) {
				if (BaseActivity.getRequestQueue() == null) {
					// Without a request queue nothing is uploaded, and clientId stays set for
					// initUploadClientIdData to pick up later.
					return;
				}
				IBaseActivity.sendRequest(context, HttpCommand.updateClientId,
						new OnNewResponseListener(context) {

							@Override
							public void onSuccess(ResponsePacket packet) {
								uploadSuccess();
							}

							@Override
							public void onFailed() {
								super.onFailed();
								Log.i(tag, "upload client id error");
							}

							@Override
							public void onRequestFailed(Context context,
									ResponsePacket packet) {
								Log.i(tag,
										"onRequestFailed: " + packet.getMessage());
							}

							@Override
							public void onErrorResponse(Context context,
									VolleyError error) {
								Log.i(tag, "onErrorResponse: ");
								error.printStackTrace();
							}
						}, initUploadClientIdData(null));
			}
			break;

		default:
			break;
		}
	}

	public static void uploadSuccess() {
		Log.i(tag, "upload success client id: " + clientId);
		clientId = null;
	}

	public static Map<String, String> initUploadClientIdData(
			Map<String, String> map) {
		// A null map is replaced by a new one. clientid and apptype are added only while a client
		// id is pending; otherwise the map is returned without them.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		if (clientId != null) {
			map.put("clientid", clientId);
			map.put("apptype", String.valueOf(2));
		}
		return map;
	}

	public static void showNotification(Context context, String title,
			String message) {
		// Tapping the notification opens WelcomeActivity as a launcher main intent.
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		VersonChecker.showNotification(context, 1, title, message, intent);
	}
}
