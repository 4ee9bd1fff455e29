/*
 * Stand-in for the AMap location SDK 1.x provider names. AMapNetwork ("lbs", the name HomeActivity
 * also passes) is LocationManager's network provider in LocationManagerProxy.
 */
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
