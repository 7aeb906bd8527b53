/*
 * Stand-in for AMap 2D map SDK's LocationSource (com.amap.api.maps2d): a plain stand-in, the app's location provider
 * for the map's "my location" point; AMap activates it when setMyLocationEnabled(true).
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
