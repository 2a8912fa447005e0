// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Details of one place. The app never asks for details, so the stand-in never makes one.
 */
public class PoiDetailResult extends SearchResult {

	String name;
	String address;

	PoiDetailResult() {
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

}
