// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

/**
 * Something drawn on the map (a marker or a line).
 */
public abstract class Overlay {

	BaiduMap map;

	/** Takes this overlay off its map. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}

}
