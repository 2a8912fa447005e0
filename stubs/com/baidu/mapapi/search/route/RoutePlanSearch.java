// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Route planning. drivingSearch answers its listener later on the main thread with one route
 * from the start node to the end node: along the start's latitude to the end's longitude, then
 * to the end (a straight line when they share a latitude or longitude). A missing node or
 * location finds nothing (RESULT_NOT_FOUND, no route lines).
 */
public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The SDK plans along real roads through Baidu's routing service, while this stub builds the
	 * one- or two-segment line of plan() without any network call.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option == null) {
			return false;
		}
		final DrivingRouteResult result = plan(option);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private static DrivingRouteResult plan(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult();
		LatLng start = option.from == null ? null : option.from.location;
		LatLng end = option.to == null ? null : option.to.location;
		if (start == null || end == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		if (start.latitude != end.latitude && start.longitude != end.longitude) {
			points.add(new LatLng(start.latitude, end.longitude));
		}
		points.add(end);
		result.routeLines.add(new DrivingRouteLine(points));
		result.error = SearchResult.ERRORNO.NO_ERROR;
		return result;
	}

}
