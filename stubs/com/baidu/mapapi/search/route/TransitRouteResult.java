// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {

	final List<TransitRouteLine> routeLines = new ArrayList<TransitRouteLine>();

	TransitRouteResult() {
	}

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}

}
