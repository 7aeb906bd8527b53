/*
 * Stand-in for AMap search SDK's SuggestionCity (com.amap.api.services.core): a plain stand-in. AMap suggests other
 * cities for a keyword that has no result in the asked city; android.location.Geocoder has no such thing, so
 * PoiResult's list of them is always empty and the class has no members.
 */
package com.amap.api.services.core;

public class SuggestionCity {
}
