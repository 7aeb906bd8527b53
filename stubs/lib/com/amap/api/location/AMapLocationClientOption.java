/*
 * Stand-in for AMap location SDK's AMapLocationClientOption (com.amap.api.location): a plain stand-in, the settings
 * AMapLocationClient reads (mode -> provider choice, GPS first, reverse-geocoded address, update interval).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/** 低功耗：网络定位 */
		Battery_Saving,
		/** 仅设备：GPS */
		Device_Sensors,
		/** 高精度：最佳可用定位源 */
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private boolean gpsFirst;
	private boolean needAddress = true;
	private long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** 定位间隔，最小 1000 毫秒 */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = Math.max(1000, interval);
		return this;
	}

	AMapLocationMode getLocationMode() {
		return locationMode;
	}

	boolean isGpsFirst() {
		return gpsFirst;
	}

	boolean isNeedAddress() {
		return needAddress;
	}

	long getInterval() {
		return interval;
	}
}
