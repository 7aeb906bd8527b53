/*
 * Stand-in for AMap search SDK's RegeocodeResult (com.amap.api.services.geocoder): a plain stand-in, the answer of
 * GeocodeSearch.getFromLocationAsyn (the address is null when the geocoder knows none for the point).
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
