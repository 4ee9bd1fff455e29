/*
 * Stand-in for the AMap location SDK 1.x listener (the AMap SDK is not served in the version the
 * code calls). As in that SDK it extends android.location.LocationListener; LocationManagerProxy
 * hands it fixes from android.location.LocationManager as AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
