/*
 * Stand-in for AMap search SDK's GeocodeResult (com.amap.api.services.geocoder): a plain stand-in. It is only the
 * parameter type of OnGeocodeSearchListener.onGeocodeSearched; the app makes no forward geocode, so no members.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
