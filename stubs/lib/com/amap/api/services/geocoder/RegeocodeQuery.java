/*
 * Stand-in for AMap search SDK's RegeocodeQuery (com.amap.api.services.geocoder): a plain stand-in, the point to
 * reverse-geocode (android.location.Geocoder takes only the point, so radius and coordinate type are not kept).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	/** radius 与 latLonType 不用：Geocoder 只按点查 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
