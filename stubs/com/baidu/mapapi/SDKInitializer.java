// Stand-in for the Baidu map SDK's initializer (not served by any registry): keeps the application context, nothing else.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /**
     * The context given to initialize, or null before it; BitmapDescriptorFactory reads resources through it.
     */
    public static Context getContext() {
        return context;
    }
}
