// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * A point overlay. MapView shows it as a tappable child view (tagged with this Marker) that
 * calls the map's OnMarkerClickListener.
 */
public final class Marker extends Overlay {

	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	final boolean draggable;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

}
