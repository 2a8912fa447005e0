// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between map points and MapView pixels. The stand-in's map is a plain
 * latitude/longitude grid: 256 * 2^zoom pixels span 360 degrees, centred on the map's centre.
 */
public class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = map.pixelsPerDegree();
		return new Point(
				(int) Math.round(map.viewWidth() / 2.0 + (latLng.longitude - map.target.longitude) * scale),
				(int) Math.round(map.viewHeight() / 2.0 - (latLng.latitude - map.target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = map.pixelsPerDegree();
		return new LatLng(map.target.latitude - (point.y - map.viewHeight() / 2.0) / scale,
				map.target.longitude + (point.x - map.viewWidth() / 2.0) / scale);
	}

}
