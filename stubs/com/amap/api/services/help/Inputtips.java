/*
 * Stand-in for the AMap input tips: the keyword (after the city, when one is given) is looked up by
 * name in android.location.Geocoder and each address found gives a tip, its feature name (or first
 * address line). The listener is answered on the main thread, rCode 0 on success and 1 with no tips
 * when Geocoder reports an error. An empty keyword is refused with AMapException, as the SDK does.
 * Under Robolectric a run answers Geocoder with a Geocoder shadow of its own (ShadowGeocoder keeps its
 * addresses per instance).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Geocoder geocoder;
    private final InputtipsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Inputtips(Context context, InputtipsListener listener) {
        geocoder = new Geocoder(context);
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.equals("")) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        geocoder.getFromLocationName((city + " " + keyword).trim(), 10, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<Tip> tips = new ArrayList<Tip>();
                for (Address address : addresses) {
                    tips.add(new Tip(address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0)));
                }
                answer(tips, 0);
            }

            @Override
            public void onError(String message) {
                answer(new ArrayList<Tip>(), 1);
            }
        });
    }

    private void answer(final List<Tip> tips, final int rCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, rCode);
            }
        });
    }
}
