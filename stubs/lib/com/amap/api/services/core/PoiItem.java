/*
 * Stand-in for AMap search SDK's PoiItem (com.amap.api.services.core): a plain stand-in, one place found by PoiSearch
 * (from an android.location.Geocoder address): point, title (the place name) and snippet (its address).
 */
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	/** id 不保存：没有调用者读取 */
	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
