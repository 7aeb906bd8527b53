/*
 * Stand-in for AMap search SDK's PoiSearch (com.amap.api.services.poisearch): a plain stand-in that hands on to
 * android.location.Geocoder. searchPOIAsyn looks the keyword up with Geocoder.getFromLocationName on a background
 * thread (the listener form on API 33+), turns the asked page of the answers that have coordinates into PoiItems
 * (title = feature name, snippet = address lines) and answers onPoiSearched on the main thread with AMap's result
 * codes: 1000 success, 1806 geocoder/network failure. Geocoder knows neither AMap's city codes nor its POI types, so
 * the Query's city, city limit and type are kept but do not narrow the search.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int CODE_SUCCESS = 1000;
	private static final int CODE_NETWORK_ERROR = 1806;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	/** 查询条件：关键字、类型、城市，页码从0开始，每页默认20条 */
	public static class Query {
		private final String query;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;
		private boolean cityLimit;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.category = ctgr;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}

		public void setCityLimit(boolean limit) {
			cityLimit = limit;
		}
	}

	private final Geocoder geocoder;
	private final Query query;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		geocoder = new Geocoder(context);
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final int max = (query.pageNum + 1) * query.pageSize;
		new Thread() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 33) {
					geocoder.getFromLocationName(query.query, max, new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							answer(addresses);
						}

						@Override
						public void onError(String errorMessage) {
							answer(null);
						}
					});
				} else {
					try {
						answer(geocoder.getFromLocationName(query.query, max));
					} catch (IOException e) {
						answer(null);
					}
				}
			}
		}.start();
	}

	/** 取出本页有坐标的地址，回到主线程回调；addresses 为 null 表示查询失败 */
	private void answer(List<Address> addresses) {
		final PoiResult result;
		final int code;
		if (addresses == null) {
			result = null;
			code = CODE_NETWORK_ERROR;
		} else {
			ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
			for (int i = query.pageNum * query.pageSize; i < addresses.size(); i++) {
				Address a = addresses.get(i);
				if (a.hasLatitude() && a.hasLongitude()) {
					String lines = lines(a);
					String title = a.getFeatureName() != null ? a.getFeatureName() : lines;
					pois.add(new PoiItem(String.valueOf(i), new LatLonPoint(a.getLatitude(), a.getLongitude()),
							title, lines));
				}
			}
			result = new PoiResult(query, pois);
			code = CODE_SUCCESS;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, code);
				}
			}
		});
	}

	private static String lines(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			sb.append(a.getAddressLine(i));
		}
		return sb.toString();
	}
}
