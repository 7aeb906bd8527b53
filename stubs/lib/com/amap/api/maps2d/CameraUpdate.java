/*
 * Stand-in for AMap 2D map SDK's CameraUpdate (com.amap.api.maps2d): a plain stand-in, a change of the map's centre,
 * zoom, or both, or a span of points to fit into the view (made by CameraUpdateFactory, applied by AMap.moveCamera).
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {

	/** 新的中心点，null 表示不变 */
	final LatLng target;
	/** 新的缩放级别，NaN 表示不变 */
	final float zoom;
	/** 要完整显示的范围，null 表示无 */
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
