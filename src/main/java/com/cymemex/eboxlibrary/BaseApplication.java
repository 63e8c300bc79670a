/*
 * Initialises app-wide services once, and only in the main process. onCreate compares the current
 * process name with the package name. On a match it stores the static application and loads the
 * signing key. It then initialises the map SDK, location and Fresco, and registers lifecycle
 * callbacks so ExitAppBroadcastHelper and WaterFallFlow see each activity. It also keeps a static
 * exit flag and a debuggable check.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.cymemex.eboxlibrary.util.ExitAppBroadcastHelper;
import com.cymemex.eboxlibrary.util.LocationHelper;
import com.cymemex.eboxlibrary.util.WaterFallFlow;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class BaseApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes have a different name and skip init; if the name cannot be read, init
        // runs anyway.
        if (canInit())
            onCreateOnce();
        else
            System.out.println("====catch error==== Application.onCreate: " + getClass().getName());
    }

    public void onCreateOnce() {
        System.out.println("Application.onCreate: " + getClass().getName());
        // Assigned first, so isDebuggable and anything the calls below trigger can reach the
        // application.
        application = this;
        CommonBase.SIGN_KEY = this.getString(R.string.sign_key);
        // A map SDK failure is only logged and does not stop the rest of init.
        try {
            SDKInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationHelper.getInstance(this);
        FrescoConfig.initialize(this);
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ExitAppBroadcastHelper.onActivityCreated(activity);
                WaterFallFlow.onActivityCreated(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ExitAppBroadcastHelper.onActivityDestroyed(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }
        });
    }

    public boolean canInit() {
        String processName = readProcessName();
        if (processName != null) {
            return getPackageName().equals(processName);
        }
        return true;
    }

    public String readProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes; trim removes them, and
            // ISO-8859-1 maps each byte to one char. Any failure, including an empty file where
            // readLine returns null, yields null.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            processName = reader.readLine();
            processName = processName.trim();
            reader.close();

        } catch (Exception e) {
            processName = null;
        }
        return processName;
    }

    /**
     * Only stored and read here, through setExit and isExit.
     */
    private static boolean exit;

    public static void setExit(boolean exit) {
        BaseApplication.exit = exit;
    }

    public static boolean isExit() {
        return exit;
    }

    /**
     * Empty bodies for the callbacks nobody needs. It is abstract, so the anonymous subclass above
     * must supply onActivityCreated, onActivityResumed and onActivityDestroyed.
     */
    abstract class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }

    public static BaseApplication application;

    public static boolean isDebuggable() {
        // False before onCreateOnce runs and in processes that skipped it.
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
