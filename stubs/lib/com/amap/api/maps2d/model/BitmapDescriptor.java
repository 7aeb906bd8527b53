/*
 * Stand-in for AMap 2D map SDK's BitmapDescriptor (com.amap.api.maps2d.model): a plain stand-in, a marker icon,
 * here the colour (hue) of the drawn pin.
 */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/** 图钉颜色 */
	public int getColor() {
		return android.graphics.Color.HSVToColor(new float[] { hue, 1f, 0.9f });
	}
}
