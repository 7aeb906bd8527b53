/*
 * Stand-in for AMap 2D map SDK's BitmapDescriptorFactory (com.amap.api.maps2d.model): a plain stand-in, default
 * marker icons by hue.
 */
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
