// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlays put on and taken off a map together.
 */
public abstract class OverlayManager {

	protected final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this manager puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options) {
				mOverlayList.add(mBaiduMap.addOverlay(option));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/** Centres and zooms the map onto this manager's overlays. */
	public void zoomToSpan() {
		if (mBaiduMap == null || mOverlayList.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				for (LatLng point : ((Polyline) overlay).getPoints()) {
					builder.include(point);
				}
			}
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	/** A route's line plus start and end markers (each only when its icon is not null). */
	static List<OverlayOptions> routeOptions(RouteLine line, BitmapDescriptor start,
			BitmapDescriptor terminal) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null || line.getWayPoints() == null || line.getWayPoints().isEmpty()) {
			return options;
		}
		List<LatLng> points = line.getWayPoints();
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points));
		}
		if (start != null) {
			options.add(new MarkerOptions().position(points.get(0)).icon(start).zIndex(10));
		}
		if (terminal != null) {
			options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(terminal)
					.zIndex(10));
		}
		return options;
	}

}
