// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.model;

/**
 * A point in latitude and longitude (degrees, bd09ll).
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}

}
