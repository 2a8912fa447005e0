// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map state behind a MapView: centre and zoom, "my location", the overlays (in the order
 * added) and the shown info window. Every change redraws the MapView.
 */
public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private final MapView view;
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12f;
	boolean myLocationEnabled;
	MyLocationData locationData;
	private MyLocationConfiguration locationConfiguration;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.refresh();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
		follow();
		view.refresh();
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		follow();
		view.refresh();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		// Applied at once with no animation, unlike the real map, which moves to the new state
		// through a short animation.
		if (update.zoom != null) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		if (update.target != null) {
			target = update.target;
		}
		if (update.bounds != null) {
			fit(update.bounds);
		}
		view.refresh();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		view.refresh();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		view.refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.refresh();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.refresh();
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
		view.refresh();
	}

	boolean markerClicked(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360.0;
	}

	int viewWidth() {
		return view.getWidth();
	}

	int viewHeight() {
		return view.getHeight();
	}

	private void follow() {
		if (locationData != null && locationConfiguration != null
				&& locationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
			target = new LatLng(locationData.latitude, locationData.longitude);
		}
	}

	private void fit(LatLngBounds bounds) {
		target = bounds.getCenter();
		double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
		if (viewWidth() <= 0 || viewHeight() <= 0 || (spanLat <= 0 && spanLng <= 0)) {
			return;
		}
		// Fit the span into 80% of the view.
		double perDegree = Math.min(spanLng > 0 ? 0.8 * viewWidth() / spanLng : Double.MAX_VALUE,
				spanLat > 0 ? 0.8 * viewHeight() / spanLat : Double.MAX_VALUE);
		double fitted = Math.log(perDegree * 360.0 / 256) / Math.log(2);
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.floor(fitted)));
	}

}
