// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

/**
 * How the map shows "my location": FOLLOWING and COMPASS keep the map centred on it.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = mode != null ? mode : LocationMode.NORMAL;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

}
