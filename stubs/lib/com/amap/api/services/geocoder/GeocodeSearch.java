/*
 * Stand-in for AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder): a plain stand-in that hands on to
 * android.location.Geocoder. getFromLocationAsyn looks the point up with Geocoder.getFromLocation on a background
 * thread and answers onRegeocodeSearched on the main thread with AMap's result codes: 1000 success (address from the
 * first Geocoder answer's address lines; none when it has no answer), 1806 geocoder/network failure, 1901 bad point.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

	/** 高德坐标系 */
	public static final String AMAP = "autonavi";

	private static final int CODE_SUCCESS = 1000;
	private static final int CODE_NETWORK_ERROR = 1806;
	private static final int CODE_INVALID_PARAMETER = 1901;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int code;
				try {
					List<Address> list = geocoder.getFromLocation(query.getPoint().getLatitude(),
							query.getPoint().getLongitude(), 1);
					result = new RegeocodeResult(list == null || list.isEmpty() ? null
							: new RegeocodeAddress(format(list.get(0))));
					code = CODE_SUCCESS;
				} catch (IOException e) {
					code = CODE_NETWORK_ERROR;
				} catch (IllegalArgumentException e) {
					code = CODE_INVALID_PARAMETER;
				}
				final RegeocodeResult answer = result;
				final int rCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, rCode);
						}
					}
				});
			}
		}.start();
	}

	/** 地址行拼成一行；没有地址行时用省市区街道 */
	private static String format(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			sb.append(a.getAddressLine(i));
		}
		if (sb.length() == 0) {
			for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(),
					a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName() }) {
				if (part != null) {
					sb.append(part);
				}
			}
		}
		return sb.toString();
	}
}
