/*
 * Stand-in for AMap search SDK's RegeocodeAddress (com.amap.api.services.geocoder): a plain stand-in, the formatted
 * address of a reverse-geocoded point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
