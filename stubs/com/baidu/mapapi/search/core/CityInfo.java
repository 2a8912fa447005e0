// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.core;

/**
 * A city suggested by a POI search.
 */
public class CityInfo {

	public String city;

}
