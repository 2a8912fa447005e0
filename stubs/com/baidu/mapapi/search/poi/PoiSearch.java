// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Place search. searchInCity answers its listener later on the main thread. A blank city or
 * keyword finds nothing (RESULT_NOT_FOUND); otherwise a page holds PAGE_SIZE places made from the
 * request: names "keyword", "keyword2", ..., addresses "city keyword n号", in that city, spread
 * around the centre given by the location stand-in's settings (Java system properties
 * baidu.location.lat / baidu.location.lng, defaults 39.9087 / 116.3975).
 */
public class PoiSearch {

	static final int PAGE_SIZE = 3;
	private static final double STEP_DEGREES = 0.002;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null) {
			return false;
		}
		final PoiResult result = find(option);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private static PoiResult find(PoiCitySearchOption option) {
		PoiResult result = new PoiResult();
		String city = option.city == null ? "" : option.city.trim();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (city.length() == 0 || keyword.length() == 0) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		double lat = number("baidu.location.lat", 39.9087);
		double lng = number("baidu.location.lng", 116.3975);
		int page = Math.max(0, option.pageNum);
		for (int i = 0; i < PAGE_SIZE; i++) {
			int n = page * PAGE_SIZE + i + 1;
			PoiInfo poi = new PoiInfo();
			poi.name = n == 1 ? keyword : keyword + n;
			poi.city = city;
			poi.address = city + keyword + n + "号";
			poi.location = new LatLng(lat + STEP_DEGREES * (n - 1), lng + STEP_DEGREES * (n - 1));
			result.allPoi.add(poi);
		}
		result.error = SearchResult.ERRORNO.NO_ERROR;
		return result;
	}

	private static double number(String key, double def) {
		try {
			String value = System.getProperty(key);
			return value == null || value.trim().length() == 0 ? def : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

}
