// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.model;

/**
 * The smallest latitude/longitude box holding some points (used to zoom onto a route).
 */
public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2,
				(northeast.longitude + southwest.longitude) / 2);
	}

	public static final class Builder {

		private double north = -90, south = 90, east = -180, west = 180;
		private boolean empty = true;

		public Builder include(LatLng point) {
			if (point != null) {
				empty = false;
				north = Math.max(north, point.latitude);
				south = Math.min(south, point.latitude);
				east = Math.max(east, point.longitude);
				west = Math.min(west, point.longitude);
			}
			return this;
		}

		/** Null when no point was included. */
		public LatLngBounds build() {
			return empty ? null : new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}

}
