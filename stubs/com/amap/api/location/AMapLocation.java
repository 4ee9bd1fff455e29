/*
 * Stand-in for the AMap location SDK 1.x fix: an android.location.Location from LocationManager with
 * the province, city and district of the android.location.Address that Geocoder gives for it, and
 * the extra "desc": the address parts from province down, separated by spaces (empty when there is
 * no address).
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final String province;
    private final String city;
    private final String district;

    AMapLocation(Location location, Address address) {
        super(location);
        province = address == null ? "" : part(address.getAdminArea());
        city = address == null ? "" : part(address.getLocality());
        district = address == null ? "" : part(address.getSubLocality());
        StringBuilder desc = new StringBuilder();
        if (address != null) {
            for (String s : new String[] {province, city, district, address.getThoroughfare(), address.getFeatureName()}) {
                if (s != null && !s.equals("")) {
                    desc.append(desc.length() > 0 ? " " : "").append(s);
                }
            }
        }
        Bundle extras = new Bundle();
        extras.putString("desc", desc.toString());
        setExtras(extras);
    }

    private static String part(String s) {
        return s == null ? "" : s;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
