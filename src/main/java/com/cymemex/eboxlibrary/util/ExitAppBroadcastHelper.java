/*
 * Keeps one local-broadcast receiver for each live activity in a static map, so a broadcast can
 * finish every live instance of one activity class or every tracked activity at once.
 * onActivityCreated builds the receiver, which registers itself in its constructor.
 * onActivityDestroyed takes the receiver out of the map and unregisters it, so the two calls must
 * be paired for each activity. isLaunched reads the same map to see whether an instance of a class
 * is still alive.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cymemex.eboxlibrary.BaseActivity;

import java.util.HashMap;
import java.util.Map;

//应用程序退出廣播幫助類
public class ExitAppBroadcastHelper
{
	/**
	 * Each entry holds a strong reference to its activity until onActivityDestroyed removes it.
	 */
	private static final Map<Activity, ExitAppBroadcastReceiver> map = new HashMap<Activity, ExitAppBroadcastReceiver>();

	//注册廣播接收者
	public static void onActivityCreated(Activity activity)
	{
		// The receiver registers itself with LocalBroadcastManager in its constructor, so storing
		// it here is all that creation needs.
		map.put(activity, new ExitAppBroadcastReceiver(activity));
	}

	//取消注册廣播接收者
	public static void onActivityDestroyed(Activity activity)
	{
		// remove hands back the receiver stored by onActivityCreated, so it is unregistered and
		// forgotten in one step.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(map.remove(activity));
	}
	
	//判斷某一個Activity实例是否被启动了
	public static boolean isLaunched(Class<? extends Activity> activity)
	{
		// isInstance also matches subclasses, so asking about a base class returns true if any
		// subclass instance is alive.
		for (Activity a : map.keySet())
			if (activity.isInstance(a))
				return true;
		return false;
	}

	/**
	 * 銷毀除finishAllActivityExcept之外的所有activity的廣播接收者
	 */
	static class ExitAppBroadcastReceiver extends BroadcastReceiver
	{
		private final String ACTION_EXIT_ALL;
		private final String ACTION_FINISH;
		private final Activity activity;

		public ExitAppBroadcastReceiver(Activity activity)
		{
			this.activity = activity;
			ACTION_EXIT_ALL = BaseActivity.getExitAllAction(activity);
			// The exit action comes from the context and the finish action from the activity's
			// class, so a finish broadcast reaches every live instance of that class.
			ACTION_FINISH = BaseActivity.getFinishAction(activity.getClass());
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_EXIT_ALL);
			intentFilter.addAction(ACTION_FINISH);
			LocalBroadcastManager.getInstance(activity).registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_FINISH))
			{
				activity.finish();
				return;
			}

			// else ACTION_EXIT_ALL;
			boolean except = false;// 是否在排除的範圍中
			@SuppressWarnings("unchecked")
			Class<? extends Activity>[] finishAllActivityExcept = (Class<? extends Activity>[]) intent.getSerializableExtra("finishAllActivityExcept");
			if (finishAllActivityExcept == null || finishAllActivityExcept.length == 0)
				except = false;
			else
			{
				Class<?> root = activity.getClass();
				// Only exact class equality counts: if ActivityA is excluded, an instance of a
				// subclass of ActivityA is still finished.
				for (Class<?> a : finishAllActivityExcept)
					if (a.equals(root))
					{
						except = true;// 在排除範圍中,不會銷毀
						break;
					}
			}
			if (!except)
				activity.finish();
		}
	}
}
