/*
 * Stand-in for AMap location SDK's AMapLocationListener (com.amap.api.location): a plain stand-in, receives each
 * location (or location error) of an AMapLocationClient on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
