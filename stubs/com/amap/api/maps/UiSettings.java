/*
 * Stand-in for the AMap map UI settings: the zoom buttons setting is kept (the plain MapView draws none).
 */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
