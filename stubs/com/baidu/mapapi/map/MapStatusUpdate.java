// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change of the map's centre and/or zoom, made by MapStatusUpdateFactory.
 */
public class MapStatusUpdate {

	final Float zoom;
	final LatLng target;
	final LatLngBounds bounds;

	MapStatusUpdate(Float zoom, LatLng target, LatLngBounds bounds) {
		this.zoom = zoom;
		this.target = target;
		this.bounds = bounds;
	}

}
