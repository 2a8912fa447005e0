// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

/**
 * An icon for the map, kept as the drawable resource it was made from.
 */
public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** Nothing is held outside the resources, so there is nothing to free. */
	public void recycle() {
	}

}
