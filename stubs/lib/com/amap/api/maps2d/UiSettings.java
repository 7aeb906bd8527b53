/*
 * Stand-in for AMap 2D map SDK's UiSettings (com.amap.api.maps2d): a plain stand-in that keeps the map's UI switches.
 */
package com.amap.api.maps2d;

public final class UiSettings {

	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
