/*
 * Stand-in for AMap 2D map SDK's AMap controller (com.amap.api.maps2d): a plain stand-in, the map state behind a
 * MapView: camera (centre + zoom, Web Mercator projection of 256-pixel tiles), markers with their info window, the
 * "my location" point fed by a LocationSource, and the listeners for map taps, marker taps and camera changes.
 */
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;
	private static final double MAX_LAT = 85.05112878;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	Marker infoWindowMarker;
	LatLng myLocation;
	/** 默认显示北京，与高德地图一致 */
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;

	private final Marker.Owner owner = new Marker.Owner() {
		@Override
		public void removeMarker(Marker marker) {
			markers.remove(marker);
			if (infoWindowMarker == marker) {
				infoWindowMarker = null;
			}
			view.invalidate();
		}

		@Override
		public void showInfoWindow(Marker marker) {
			if (markers.contains(marker)) {
				infoWindowMarker = marker;
				view.invalidate();
			}
		}
	};

	private final LocationSource.OnLocationChangedListener myLocationListener =
			new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null && myLocationEnabled) {
						myLocation = new LatLng(location.getLatitude(), location.getLongitude());
						view.invalidate();
					}
				}
			};

	AMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** 打开时激活 LocationSource（它回调的位置画成蓝点），关闭时停用 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
		if (!enabled) {
			myLocation = null;
		}
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			double west = worldX(b.southwest.longitude, 0), east = worldX(b.northeast.longitude, 0);
			double north = worldY(b.northeast.latitude, 0), south = worldY(b.southwest.latitude, 0);
			target = fromWorld((west + east) / 2, (north + south) / 2, 0);
			int w = view.getWidth() - 2 * update.padding;
			int h = view.getHeight() - 2 * update.padding;
			if (w > 0 && h > 0) {
				double zx = east > west ? log2(w / (east - west)) : MAX_ZOOM;
				double zy = south > north ? log2(h / (south - north)) : MAX_ZOOM;
				zoom = (float) Math.min(zx, zy);
			}
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		setCamera(target, zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(owner, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** 清除所有标记 */
	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		view.invalidate();
	}

	// ---- MapView 调用 ----

	/** 点按：点中标记时交给 OnMarkerClickListener（返回 false 时显示信息窗），否则把点按处的经纬度交给 OnMapClickListener */
	void onTap(float x, float y) {
		Marker hit = markerAt(x, y);
		if (hit != null) {
			if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
				hit.showInfoWindow();
			}
			return;
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	/** 拖动地图 */
	void onDrag(float dx, float dy) {
		double cx = worldX(camera.target.longitude, camera.zoom) - dx;
		double cy = worldY(camera.target.latitude, camera.zoom) - dy;
		setCamera(fromWorld(cx, cy, camera.zoom), camera.zoom);
	}

	void onDestroy() {
		setMyLocationEnabled(false);
		clear();
	}

	void restoreCamera(LatLng target, float zoom) {
		camera = new CameraPosition(target, zoom);
	}

	/** 经纬度在视图中的像素位置 {x, y} */
	float[] toScreen(LatLng point) {
		double x = worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
		double y = worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
		return new float[] { (float) (x + view.getWidth() / 2.0), (float) (y + view.getHeight() / 2.0) };
	}

	LatLng fromScreen(float x, float y) {
		double wx = worldX(camera.target.longitude, camera.zoom) + x - view.getWidth() / 2.0;
		double wy = worldY(camera.target.latitude, camera.zoom) + y - view.getHeight() / 2.0;
		return fromWorld(wx, wy, camera.zoom);
	}

	private Marker markerAt(float x, float y) {
		float d = view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			float[] p = toScreen(marker.getPosition());
			if (Math.abs(x - p[0]) <= 16 * d && y >= p[1] - 40 * d && y <= p[1] + 8 * d) {
				return marker;
			}
		}
		return null;
	}

	private void setCamera(LatLng target, float zoom) {
		double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, target.latitude));
		double lng = target.longitude;
		while (lng > 180) {
			lng -= 360;
		}
		while (lng < -180) {
			lng += 360;
		}
		camera = new CameraPosition(new LatLng(lat, lng), Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		view.invalidate();
		// Both callbacks fire together on every camera change in this stub, so each drag step from
		// onDrag also reports onCameraChangeFinish; in the AMap SDK onCameraChange can fire
		// repeatedly while the camera moves and onCameraChangeFinish only once it stops.
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	// ---- Web Mercator：zoom 级别下整个世界宽 256*2^zoom 像素 ----

	private static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double worldX(double longitude, float zoom) {
		return (longitude + 180) / 360 * worldSize(zoom);
	}

	static double worldY(double latitude, float zoom) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	static LatLng fromWorld(double x, double y, float zoom) {
		double size = worldSize(zoom);
		double lng = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, lng);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
