// Stand-in for the Baidu location SDK (not served by any registry): reports the fix that Android's LocationManager holds.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fixes reach listeners on the main thread: while started, once on start, once for each listener
 * registered (standing for the SDK's next periodic fix) and once on requestLocation. Without a fix
 * in the LocationManager nothing is reported.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        if (started)
            report(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /**
     * 0 when a fix is on its way to the listeners, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started)
            return 1;
        for (BDLocationListener listener : listeners)
            report(listener);
        return 0;
    }

    private void report(final BDLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = getLastKnownLocation();
                if (location != null && started && listeners.contains(listener))
                    listener.onReceiveLocation(location);
            }
        });
    }

    /**
     * The newest fix over all of the LocationManager's providers, or null.
     */
    public BDLocation getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest != null ? toBDLocation(newest) : null;
    }

    /**
     * The address parts come from the platform Geocoder when it has one for the point, else stay null.
     */
    @SuppressWarnings("deprecation")
    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    bdLocation.province = address.getAdminArea();
                    bdLocation.city = address.getLocality();
                    bdLocation.district = address.getSubLocality();
                    bdLocation.street = address.getThoroughfare();
                }
            } catch (IOException e) {
                // No address: the parts stay null.
            }
        }
        return bdLocation;
    }
}
