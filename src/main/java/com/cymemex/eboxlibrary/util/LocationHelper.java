/*
 * Holds one location client for the process, created and started on the first getInstance with the
 * application context. Screens register and unregister their own listeners on it, and pickLocation
 * adds a listener that removes itself after the first fix.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * One location client for the whole app, started with it; screens register their listeners here.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final LocationClient locationClient;

    private LocationHelper(Context context) {
        // Keeps the application context, because the static instance outlives any activity.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.start();
    }

    /**
     * Synchronized so that two first calls cannot each create and start a client; only the first
     * call's context is used.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Hands the next fix to listener once, then lets it go.
     */
    public static void pickLocation(Context context, final BDLocationListener listener) {
        final LocationHelper helper = getInstance(context);
        helper.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Unregisters before forwarding, so later fixes no longer reach listener.
                helper.unRegisterLocationListener(this);
                listener.onReceiveLocation(location);
            }
        });
    }

    public BDLocation getLastKnownLocation() {
        return locationClient.getLastKnownLocation();
    }

    public void registerLocationListener(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        locationClient.unRegisterLocationListener(listener);
    }

    public LocationClient getLocationClient() {
        return locationClient;
    }
}
