/*
 * Stand-in for the AMap reverse geocoding address, read from an android.location.Address: province =
 * admin area, city = locality, district = sub-locality, township = thoroughfare, formatted address =
 * the first address line (or those parts and the feature name run together). Absent parts are "".
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String township;

    RegeocodeAddress(Address address) {
        province = part(address.getAdminArea());
        city = part(address.getLocality());
        district = part(address.getSubLocality());
        township = part(address.getThoroughfare());
        formatAddress = address.getMaxAddressLineIndex() >= 0 ? part(address.getAddressLine(0))
                : province + city + district + township + part(address.getFeatureName());
    }

    private static String part(String s) {
        return s == null ? "" : s;
    }

    public String getFormatAddress() {
        return formatAddress;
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

    public String getTownship() {
        return township;
    }
}
