// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * A planned route: the points it runs through, from start to end.
 */
public class RouteLine {

	private final List<LatLng> wayPoints;

	protected RouteLine(List<LatLng> wayPoints) {
		this.wayPoints = Collections.unmodifiableList(wayPoints);
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}

}
