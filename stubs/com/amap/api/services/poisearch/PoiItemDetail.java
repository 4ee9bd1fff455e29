/*
 * Stand-in for the AMap POI detail type. The app runs no detail search (its listener method is
 * empty), so none is ever made.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
