/*
 * Stand-in for AMap location SDK's AMapLocation (com.amap.api.location): a plain stand-in, an android.location.Location
 * with AMap's error code (0 = success) and location type, and the address parts that AMapLocationClient fills in from
 * android.location.Geocoder ("" when unknown).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	/** 定位类型：GPS */
	static final int LOCATION_TYPE_GPS = 1;
	/** 定位类型：缓存位置 */
	static final int LOCATION_TYPE_FIX_CACHE = 4;
	/** 定位类型：网络 */
	static final int LOCATION_TYPE_WIFI = 5;

	private int errorCode;
	private int locationType;
	String address = "";
	String country = "";
	String province = "";
	String city = "";
	String district = "";
	String street = "";
	String streetNum = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getLocationType() {
		return locationType;
	}

	void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	/** Geocoder 不提供城市编码，为 "" */
	public String getCityCode() {
		return "";
	}

	/** Geocoder 不提供区域编码，为 "" */
	public String getAdCode() {
		return "";
	}
}
