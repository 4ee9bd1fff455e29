/*
 * Stand-in for the AMap POI keyword search: the keyword (after the city, when one is given) is
 * looked up by name in android.location.Geocoder; each address with a position is a POI titled with
 * its feature name (or first address line). Pages are pageSize addresses long. The listener is
 * answered on the main thread, rCode 0 on success (as the old AMap search SDK) and 1 when Geocoder
 * reports an error. Each search makes its own Geocoder: under Robolectric a run answers it with a
 * Geocoder shadow of its own (ShadowGeocoder keeps its addresses per instance).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public static class Query {
        final String key;
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String key, String type, String city) {
            this.key = key;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    private final Geocoder geocoder;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        geocoder = new Geocoder(context);
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        geocoder.getFromLocationName((query.city + " " + query.key).trim(), query.pageSize * (query.pageNum + 1), new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<PoiItem> pois = new ArrayList<PoiItem>();
                for (Address address : addresses.subList(Math.min(addresses.size(), query.pageSize * query.pageNum), addresses.size())) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        String title = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                        pois.add(new PoiItem(title, new LatLonPoint(address.getLatitude(), address.getLongitude())));
                    }
                }
                answer(new PoiResult(query, pois), 0);
            }

            @Override
            public void onError(String message) {
                answer(null, 1);
            }
        });
    }

    private void answer(final PoiResult result, final int rCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, rCode);
                }
            }
        });
    }
}
