/*
 * Stand-in for AMap location SDK's AMapLocationClient (com.amap.api.location): a plain stand-in that hands on to
 * android.location.LocationManager. startLocation picks the provider from the option (GPS first / best enabled),
 * gives the last known fix first, then requests updates at the option's interval; each fix becomes an AMapLocation
 * (address parts from android.location.Geocoder, looked up off the main thread when the option needs an address),
 * given to the AMapLocationListener on the main thread. With no usable provider or no permission it reports an
 * error location (code 13 / 12) at every interval until stopLocation, as AMap's client does.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

	/** 缺少定位权限 */
	private static final int ERROR_NO_PERMISSION = 12;
	/** 没有可用的定位源 */
	private static final int ERROR_NO_PROVIDER = 13;

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;
	private int errorCode;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix(location, false);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable failure = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = new AMapLocation("");
			location.setErrorCode(errorCode);
			deliver(location);
			if (started) {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context.getApplicationContext());
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		stopLocation();
		started = true;
		String provider = provider();
		if (provider == null) {
			fail(ERROR_NO_PROVIDER);
			return;
		}
		try {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				fix(last, true);
			}
			locationManager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
		} catch (SecurityException e) {
			fail(ERROR_NO_PERMISSION);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(failure);
		locationManager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private String provider() {
		switch (option.getLocationMode()) {
		case Device_Sensors:
			return enabled(LocationManager.GPS_PROVIDER);
		case Battery_Saving:
			return enabled(LocationManager.NETWORK_PROVIDER);
		default:
			if (option.isGpsFirst() && enabled(LocationManager.GPS_PROVIDER) != null) {
				return LocationManager.GPS_PROVIDER;
			}
			return locationManager.getBestProvider(new Criteria(), true);
		}
	}

	private String enabled(String provider) {
		return locationManager.isProviderEnabled(provider) ? provider : null;
	}

	private void fail(int code) {
		errorCode = code;
		handler.post(failure);
	}

	/** 一次定位结果：需要地址时在后台线程反查，再回到主线程交给监听器 */
	private void fix(Location fix, boolean cached) {
		final AMapLocation location = new AMapLocation(fix);
		location.setLocationType(cached ? AMapLocation.LOCATION_TYPE_FIX_CACHE
				: LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? AMapLocation.LOCATION_TYPE_GPS
						: AMapLocation.LOCATION_TYPE_WIFI);
		if (!option.isNeedAddress()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(location);
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> list = geocoder.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						fillAddress(location, list.get(0));
					}
				} catch (Exception e) {
					// 没有地址时只给坐标
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(location);
					}
				});
			}
		}.start();
	}

	private void deliver(AMapLocation location) {
		if (started && listener != null) {
			listener.onLocationChanged(location);
		}
	}

	private static void fillAddress(AMapLocation location, Address a) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			lines.append(a.getAddressLine(i));
		}
		location.address = lines.toString();
		location.country = text(a.getCountryName());
		location.province = text(a.getAdminArea());
		location.city = text(a.getLocality());
		location.district = text(a.getSubLocality());
		location.street = text(a.getThoroughfare());
		location.streetNum = text(a.getSubThoroughfare());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
