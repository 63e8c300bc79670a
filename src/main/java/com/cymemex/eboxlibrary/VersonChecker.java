/*
 * Checks for a newer app version, records the answer in static state and tells the user about it.
 * The public checkVersion overloads wrap a listener around checkVersionBase, which queries either
 * a built-in endpoint or the caller's command through BaseActivity.sendRequest. Every success,
 * parse failure or network error then goes into onVersionResponse. That method may start
 * DownDynamicImgService for an uncached image, stores the response in the static version field and
 * passes the current and new version names to the listener. downloadUpdateTip reads that stored
 * response afterwards to offer the download dialog.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.IVersionResponse;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.VersionResponse;
import com.cymemex.eboxlibrary.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class VersonChecker {
	/**
	 * Once onVersionResponse has run, this is non-null (an empty VersionResponse when nothing
	 * usable came back), which isVersionCheckFinish relies on.
	 */
	public static IVersionResponse version;
	public static IVersionResponse getVersion() {
		return version;
	}
	public static void reset() {
		version = null;
	}
	/**
	 * A new version is signalled by a positive file size in the stored response, not by comparing
	 * names.
	 */
	public static boolean hasNew(){
		return version != null && version.getFileSize() > 0;
	}
	/**
	 * A null listener is wrapped away, so the check then only updates the stored version.
	 */
	public static void checkVersion(final Context context,
			final IHttpCommand command, final VersionCheckListener listener) {
		checkVersionBase(context, command, new VersionCheckListener() {
			@Override
			public void onResponse(Context context, String currentVerson,
					String newVersion, String url2down) {
				if (null != listener) {
					listener.onResponse(context, currentVerson, newVersion,
							url2down);
				}
			}
		});
	}

	public static <T extends Activity> void checkVersion(
			final Context context, final IHttpCommand command,
			final Class<T> downloadActivityClass) {
		checkVersionBase(context, command, new VersionCheckListener() {
			@Override
			public void onResponse(Context context, String currentVerson,
					String newVersion, String url2down) {
				// A missing new name falls back to the current one, so it compares equal and
				// nothing happens; otherwise a notification is posted and the download activity
				// opens right away.
				if (!currentVerson.equals(newVersion)) {
					String[] strings = getTitleMessage(context, currentVerson,
							newVersion);
					showNotification(context, strings[0], strings[1],
							new Intent(context, downloadActivityClass));
					context.startActivity(new Intent(context, downloadActivityClass));
				}
			}
		});
	}

	/**
	 * Filled on the first isBetaVersion(Context) call and kept for the rest of the process.
	 */
	private static String versionName;

	public static boolean isBetaVersion(Context context) {
		if (versionName == null)
			versionName = getVersionName(context);
		return isBetaVersion(versionName);
	}

	public static boolean isBetaVersion(String version) {
		// A version name ending in "β" marks a beta build.
		return version.endsWith("β");
	}

	private static void checkVersionBase(final Context context,
			final IHttpCommand command, final VersionCheckListener listener) {
		final String v = getVersionName(context);

		// Beta builds and callers without a command use the built-in endpoint; all others use the
		// given command.
		if (command == null || isBetaVersion(v)) {
			IHttpCommand versionCommand = new IHttpCommand() {
				@Override
				public String getUrl() {
					return "https://apkhelper.example/version";
				}

				@Override
				public boolean autoSetUuid() {
					return false;
				}

				@Override
				public String getTail() {
					return null;
				}
			};
			// p=abc&v=1.2.3&t=1
			Map<String, String> map = new HashMap<String, String>();
			try {
				String pkName = context.getPackageName();
				PackageInfo pinfo = context.getPackageManager()
						.getPackageInfo(pkName, 0);
				map.put("p", pkName);
				// The map carries versionCode while v holds versionName; t is 0 for beta and 1
				// otherwise. If the package lookup fails, the request is still sent with whatever
				// the map holds.
				map.put("v", String.valueOf(pinfo.versionCode));
				map.put("t", String.valueOf(isBetaVersion(context) ? 0 : 1));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			BaseActivity.sendRequest(versionCommand, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					VersionResponse versionResponse;
					// Unparseable JSON becomes null, which onVersionResponse turns into an empty
					// response that reports no update.
					try {
						versionResponse = Helper.getInstance().getGson()
								.fromJson(response, VersionResponse.class);
					} catch (Exception e) {
						versionResponse = null;
					}
					version = versionResponse;
					onVersionResponse(context, v, versionResponse, listener);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					onVersionResponse(context, v, listener);
				}
			}, map);
		} else {
			// appgroup is 1 for package names ending in "ebox" and 2 otherwise, sent with the
			// version name and apptype 2.
			int business = context.getPackageName().endsWith("ebox") ? 1 : 2;

			BaseActivity.sendRequest(command, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						Helper h = Helper.getInstance();
						ResponsePacket packet = h.parseResponse(response);
						if (packet.isSuccess()) {
							VersionResponse version = h.parseResponse(packet,
									VersionResponse.class);
							VersonChecker.version = version;
							// Only a non-empty name that differs from the current one is passed
							// on; every other outcome, failure or exception reports the current
							// version as the new one, meaning no update.
							if (version != null
									&& !TextUtils
											.isEmpty(version.getVersionName())
									&& !version.getVersionName().equals(v))
								onVersionResponse(context, v, version, listener);
							else
								onVersionResponse(context, v, listener);
						} else
							onVersionResponse(context, v, listener);
					} catch (Exception e) {
						onVersionResponse(context, v, listener);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					onVersionResponse(context, v, listener);
				}
			}, "version", v, "apptype", 2, "appgroup", business);
		}
	}

	private static void onVersionResponse(Context context, String v,
			VersionCheckListener listener) {
		onVersionResponse(context, v, null, listener);
	}

	private static void onVersionResponse(final Context context,
			String currentVerson, VersionResponse version,
			VersionCheckListener listener) {
		if(version == null)
			version = new VersionResponse();
        String   dynamicImgUrl=version.dynamicImgUrl;
        String dynamicDate=version.dynamicDate;
        // Both the image url and its date must be longer than two characters.
        if(dynamicImgUrl!=null&&dynamicDate!=null&&dynamicImgUrl.length()>2&&dynamicDate.length()>2) {

            //后缀
            int dot = dynamicImgUrl.lastIndexOf(".");
            // Example: "a/b.png" gives ".png" but "v1.2/img" gives "", since that dot comes before
            // the last slash. The name comes from url plus date through MD5.ecode, so a new date
            // means a new file.
            String imgTemptype = dot > dynamicImgUrl.lastIndexOf("/") ? dynamicImgUrl.substring(dot, dynamicImgUrl.length()) : "";
            //名称
            String imgTempName = MD5.ecode(dynamicImgUrl+dynamicDate);
            //路径
            String savePath = context.getCacheDir().getAbsolutePath() + "/img";
            //先检查本地是否已经缓存了
            File localFile = new File(savePath ,imgTempName+imgTemptype);

            // The service starts only when the cached file is missing, and receives the type, base
            // name, folder, url and date.
            if(!localFile .exists()) {
                //启动下载图片服务
                Intent intent = new Intent(context, DownDynamicImgService.class);
                intent.putExtra("imgTemptype", imgTemptype);
                intent.putExtra("imgTempName", imgTempName);
                intent.putExtra("savePath", savePath);
                intent.putExtra("downUrl", dynamicImgUrl);
                intent.putExtra("downDate", dynamicDate);
                context.startService(intent);

            }
        }
		// Stored even when empty, so the check counts as finished.
		VersonChecker.version = version;
		String nv = version.getVersionName();
		// Listeners then see identical current and new names, which means no update.
		if (TextUtils.isEmpty(nv))
			nv = currentVerson;
		if (listener == null) {
			if (!currentVerson.equals(nv)) {
				String[] strings = getTitleMessage(context, currentVerson, nv);
				showNotification(context, strings[0], strings[1],
						version.getUrl());
			}
		} else
			listener.onResponse(context, currentVerson, nv, version.getUrl());
	}

	/**
	 * Returns the title (app name plus an "update available" marker) and a message listing the
	 * current and new versions.
	 */
	public static String[] getTitleMessage(Context context, String currentVerson, String newVersion) {
		String message = "当前版本: " + currentVerson + ", "+ "新的版本: " + newVersion;

		String appName = context.getResources().getString(R.string.app_name);
		String title = appName + ": 有更新";
		return new String[] { title, message };
	}

	private static void showNotification(Context context, String title,
			String message, String url) {
		// Tapping the notification opens the url in any app that can view it.
		Intent broswerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		showNotification(context, title, message, broswerIntent);
	}

	public static void showNotification(Context context, String title,
			String message, Intent intent) {
		// Id 0, so each notification posted through here replaces the previous one with that id.
		showNotification(context, 0, title, message, intent);
	}

	public static void showNotification(Context context, int id, String title,
			String message, final Intent intent) {
		// NEW_TASK is needed because the intent starts from outside an activity. With request code
		// 1 and FLAG_UPDATE_CURRENT, equal intents share one PendingIntent whose extras take the
		// latest values.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(context,
				1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		ApplicationInfo info = context.getApplicationInfo();
		int icon = info.icon;
		Notification notification = null;
		// Before Honeycomb the legacy fields are used; later versions use the Builder, with
		// getNotification before Jelly Bean, where build() was added.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation")
			Notification legacyNotification = new Notification();
			legacyNotification.icon = icon;
			legacyNotification.tickerText = title;
			legacyNotification.when = System.currentTimeMillis();
			legacyNotification.flags = Notification.FLAG_AUTO_CANCEL;
			legacyNotification.defaults = Notification.DEFAULT_ALL;
			legacyNotification.setLatestEventInfo(context, title, message, pIntent);
			notification = legacyNotification;
		} else {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(title).setContentText(message)
					.setContentIntent(pIntent).setSmallIcon(icon);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				notification = builder.getNotification();
			else
				notification = builder.build();
		}

		// Set after both branches: the notification cancels itself when tapped and uses the
		// default sound, vibration and lights.
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		/* 获取状态通知栏管理 */
		NotificationManager ns = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ns.notify(id, notification);
	}

	/**
	 * Returns "" on any failure.
	 */
	public static String getVersionName(Context context) {
		String currentVerson = "";
		try {
			String pkName = context.getPackageName();
			currentVerson = context.getPackageManager().getPackageInfo(pkName,
					0).versionName;
		} catch (Exception e) {
		}
		return currentVerson;
	}

	public interface VersionCheckListener {
		void onResponse(Context context, String currentVerson,
				String newVersion, String url2down);
	}

	private static Dialog dialog;

	/**
	 * Closes an earlier update dialog so only one is showing.
	 */
	private static void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static final String VERSION_CHCEK_FINISH = "version_chcek_finish";

	public static boolean isVersionCheckFinish() {
		return version != null;
	}
	public static void downloadUpdateTip(final Context context) {
		dismiss();
		// Removes the sticky Boolean event tagged VERSION_CHCEK_FINISH so later subscribers do not
		// receive it again.
		EventBus.getDefault().removeStickyEvent(Boolean.class,
				VERSION_CHCEK_FINISH);
		String currentVerson = CommonBase.getVersionName(context);
		// The dialog appears only when hasNew is true; otherwise nothing is shown.
		if (hasNew()) {
			final IVersionResponse versionResponse = getVersion();
			String info = versionResponse.getUpdateInfo();
			// Example: "fix crash" becomes "1. fix crash".
			if (TextUtils.isEmpty(info))
				info = "";
			else if (!info.startsWith("1. "))
				info = "1. " + info;

			dialog = CommonBase.showDecisionDialog(context,
					R.layout.download_update_layout, "", info, "取消", "下载",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == DialogInterface.BUTTON_POSITIVE)
								try {
									CommonBase.downloadFile(context,
											versionResponse.getUrl());
								} catch (Exception e) {
									e.printStackTrace();
								}
							else {
								// Cancelling a forced update finishes all activities; otherwise
								// only a DownloadUpdateActivity host is closed.
								if (versionResponse.isForceUpdate()) {
									BaseActivity.finishAllActivity(context,
											true);
								} else if (context instanceof DownloadUpdateActivity) {
									Activity a = (Activity) context;
									a.finish();
								}
							}
						}
					});
			// Back cannot dismiss it, so the user has to pick a button.
			dialog.setCancelable(false);
			TextView textViewCurrentVersion = (TextView) dialog
					.findViewById(R.id.textViewCurrentVersion);
			TextView textViewNewVersion = (TextView) dialog
					.findViewById(R.id.textViewNewVersion);
			TextView textViewFileSize = (TextView) dialog
					.findViewById(R.id.textViewFileSize);
			Helper h = Helper.getInstance();
			h.setTextWithTagFormate(textViewCurrentVersion, currentVerson);
			h.setTextWithTagFormate(textViewNewVersion,
					versionResponse.getVersionName());
			// Bytes to megabytes, e.g. 5242880 / 1048576 = 5.0.
			h.setTextWithTagFormate(textViewFileSize,
					versionResponse.getFileSize() / (1024f * 1024f));
		}
	}
}
