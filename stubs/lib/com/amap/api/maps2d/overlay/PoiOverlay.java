/*
 * Stand-in for the PoiOverlay helper of AMap's 2D map demo (com.amap.api.maps2d.overlay): a plain stand-in, one
 * marker per POI (title, snippet, the POI's index as the marker's object), removal, and a camera move that shows them
 * all.
 */
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {

	private final AMap mAMap;
	private final List<PoiItem> mPois;
	private final ArrayList<Marker> mPoiMarks = new ArrayList<Marker>();

	public PoiOverlay(AMap amap, List<PoiItem> pois) {
		mAMap = amap;
		mPois = pois;
	}

	/** 把每个POI加为标记，标记的object为其下标 */
	public void addToMap() {
		for (int i = 0; i < mPois.size(); i++) {
			PoiItem poi = mPois.get(i);
			Marker marker = mAMap.addMarker(new MarkerOptions()
					.position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()))
					.title(poi.getTitle()).snippet(poi.getSnippet())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			marker.setObject(i);
			mPoiMarks.add(marker);
		}
	}

	public void removeFromMap() {
		for (Marker marker : mPoiMarks) {
			marker.remove();
		}
		mPoiMarks.clear();
	}

	/** 移动视角以显示所有POI */
	public void zoomToSpan() {
		if (mPois != null && mPois.size() > 0) {
			LatLngBounds.Builder b = LatLngBounds.builder();
			for (PoiItem poi : mPois) {
				b.include(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
			}
			mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
		}
	}
}
