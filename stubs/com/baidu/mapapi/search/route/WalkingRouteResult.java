// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

	final List<WalkingRouteLine> routeLines = new ArrayList<WalkingRouteLine>();

	WalkingRouteResult() {
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}

}
