// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * One place found by a POI search.
 */
public class PoiInfo {

	public String name;
	public String city;
	public String address;
	public LatLng location;

}
