/*
 * Stand-in for a city AMap suggests searching in. Geocoder names no such cities, so the POI search
 * stand-in gives none.
 */
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
