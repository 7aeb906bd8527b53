/*
 * Stand-in for AMap 2D map SDK's Marker (com.amap.api.maps2d.model): a plain stand-in, a marker on the map made
 * from MarkerOptions, with an attached object and an info window (title, snippet) that the MapView draws.
 */
package com.amap.api.maps2d.model;

public final class Marker {

	/** 标记所在的地图（增删与重绘） */
	public interface Owner {
		void removeMarker(Marker marker);

		void showInfoWindow(Marker marker);
	}

	private final Owner owner;
	private final MarkerOptions options;
	private Object object;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}

	public void remove() {
		owner.removeMarker(this);
	}
}
