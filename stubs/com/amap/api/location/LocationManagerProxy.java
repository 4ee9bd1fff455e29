/*
 * Stand-in for the AMap location SDK 1.x LocationManagerProxy. The location device is
 * android.location.LocationManager: the AMap network provider ("lbs") is its network provider, any
 * other name is passed on as it is. A fix (and at request time the provider's last known one) is
 * looked up in android.location.Geocoder and handed on as an AMapLocation on the main thread.
 * Under Robolectric a run sets the position with ShadowLocationManager.setLastKnownLocation or
 * simulateLocation (provider "network"), and answers Geocoder with a Geocoder shadow of its own
 * (ShadowGeocoder keeps its addresses per instance; without one the fix comes with no address).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        String name = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                final LocationListener self = this;
                geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        deliver(addresses.isEmpty() ? null : addresses.get(0));
                    }

                    @Override
                    public void onError(String message) {
                        deliver(null);
                    }

                    private void deliver(final Address address) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listeners.get(listener) == self) {
                                    listener.onLocationChanged(new AMapLocation(location, address));
                                }
                            }
                        });
                    }
                });
            }
        };
        listeners.put(listener, forward);
        locationManager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
        Location last = locationManager.getLastKnownLocation(name);
        if (last != null) {
            forward.onLocationChanged(last);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void destory() {
        for (LocationListener forward : listeners.values()) {
            locationManager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
