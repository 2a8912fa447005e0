// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.poi;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Place search. searchInCity answers its listener later on the main thread from the small place
 * list places.json next to this class: the places in the city (a city name with or without its
 * trailing 市) whose name or address holds the keyword, PAGE_SIZE to a page; none gives
 * RESULT_NOT_FOUND, as does a blank city or keyword.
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

	/**
	 * Unlike the SDK, which sends the query to Baidu's online search service, this stub never uses
	 * the network and searches only places.json.
	 */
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
		String city = option.city == null ? "" : option.city.trim().replaceAll("市$", "");
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		int skip = Math.max(0, option.pageNum) * PAGE_SIZE;
		if (city.length() > 0 && keyword.length() > 0) {
			for (Place p : PLACES) {
				if (p.city.replaceAll("市$", "").equals(city) && (p.name.contains(keyword) || p.address.contains(keyword))
						&& skip-- <= 0 && result.allPoi.size() < PAGE_SIZE) {
					PoiInfo poi = new PoiInfo();
					poi.name = p.name;
					poi.city = p.city;
					poi.address = p.address;
					poi.location = new LatLng(p.lat, p.lng);
					result.allPoi.add(poi);
				}
			}
		}
		result.error = result.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		return result;
	}

	/** One entry of places.json. */
	static final class Place {
		String name;
		String city;
		String address;
		double lat;
		double lng;
	}

	private static final List<Place> PLACES = load();

	private static List<Place> load() {
		try (Reader r = new InputStreamReader(PoiSearch.class.getResourceAsStream("places.json"), "UTF-8")) {
			return new Gson().fromJson(r, new TypeToken<List<Place>>() {
			}.getType());
		} catch (Exception e) {
			throw new IllegalStateException("places.json", e);
		}
	}

}
