/*
 * Stand-in for the AMap geocoding search: reverse geocoding hands on to android.location.Geocoder
 * and answers the listener on the main thread, rCode 0 on success (as the old AMap search SDK) and
 * 1 when Geocoder reports an error. Under Robolectric a run answers Geocoder with a Geocoder shadow of
 * its own (ShadowGeocoder keeps its addresses per instance).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        geocoder.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                answer(new RegeocodeResult(addresses.isEmpty() ? null : new RegeocodeAddress(addresses.get(0))), 0);
            }

            @Override
            public void onError(String message) {
                answer(null, 1);
            }
        });
    }

    private void answer(final RegeocodeResult result, final int rCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, rCode);
                }
            }
        });
    }
}
