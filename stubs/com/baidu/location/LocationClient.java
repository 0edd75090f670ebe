/* Stand-in for the Baidu location SDK (not served by any registry; its device and geocoding server
 * are Android's): takes the position from LocationManager (a last known one, else the next fix of
 * an enabled provider), finds its address through Geocoder and gives it to the listeners. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * When location permission is missing, start() swallows the SecurityException and no listener is
 * ever called, whereas Baidu's client reports such a failure to onReceiveLocation as a location
 * with an error type; a failed Geocoder lookup likewise leaves the address fields null without any
 * error.
 */
public class LocationClient {
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener fix = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean running;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        running = true;
        try {
            List<String> providers = new ArrayList<>(manager.getProviders(true));
            if (!option.openGps) {
                providers.remove(LocationManager.GPS_PROVIDER);
            }
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                    return;
                }
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, fix, Looper.getMainLooper());
            }
        } catch (SecurityException ignored) {
        }
    }

    public void stop() {
        running = false;
        manager.removeUpdates(fix);
    }

    /** Gives the first position only. */
    private void deliver(Location location) {
        if (!running) {
            return;
        }
        stop();
        BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude());
        if (option.needAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(result.latitude, result.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.province = a.getAdminArea();
                    result.city = a.getLocality();
                    result.district = a.getSubLocality();
                    result.address.address = a.getAddressLine(0);
                }
            } catch (IOException ignored) {
            }
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(result);
        }
    }
}
