/*
 * Builds the screen in a single pass in onCreate: it fills the text, marks the shop and centers on
 * it, and only then starts a driving search. That search returns asynchronously in
 * onGetDrivingRouteResult, which draws the route as an overlay. Each missing input ends the pass
 * at its own step, so a shop without coordinates shows text only, and a missing user location
 * still leaves the marker. MapView lifecycle calls are forwarded in onPause, onResume and
 * onDestroy, and the search is destroyed together with the activity.
 */
package com.minelin.cfb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.minelin.cfb.R;
import com.minelin.cfb.model.UserLocation;

/**
 * 到这里去 (route to the shop). ShopDetailsActivity (arriveHere) and ShopDetailsNewActivity
 * (shop_address1) open it with the shop as Serializable "company_bean" (CompanyBean; the second
 * caller fills only shopId, latitude and longitude). Shows the shop's name and address, marks the
 * shop on the map and, when the app has the user's location (CacheBean.userLocation, set by the
 * location broadcast of MyApplication), draws the driving route from there with RoutePlanSearch.
 */
public class ArrivedHereActivity extends BaseFlingRightActivity implements
		OnGetRoutePlanResultListener {

	public static final String tag = ArrivedHereActivity.class.getSimpleName();

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RoutePlanSearch mSearch = null;
	private DrivingRouteOverlay routeOverlay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrived_here);
		getSupportActionBar().setTitle("到这里去");

		CompanyBean companyBean = (CompanyBean) getIntent().getSerializableExtra("company_bean");
		TextView nameView = (TextView) findViewById(R.id.arrive_name);
		TextView addressView = (TextView) findViewById(R.id.arrive_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Zoom 14 is set first. The later newLatLng update moves only the center, and zoomToSpan
		// replaces the zoom once a route is drawn.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14));

		if (companyBean == null) {
			toastShort("暂无商家信息");
			finish();
			return;
		}
		if (!TextUtils.isEmpty(companyBean.getName())) {
			nameView.setText(companyBean.getName());
		} else {
			nameView.setVisibility(View.GONE);
		}
		addressView.setText("地址：" + (TextUtils.isEmpty(companyBean.getAddress()) ? "暂无地址"
				: companyBean.getAddress()));

		// toLatLng returns null when either coordinate is missing, so a shop with only one
		// coordinate is treated as having none.
		LatLng shopLatLng = toLatLng(companyBean.getLatitude(), companyBean.getLongitude());
		if (shopLatLng == null) {
			toastShort("暂无商家位置");
			// Returning here leaves the screen open with the name and address but no marker or
			// route.
			return;
		}
		mBaiduMap.addOverlay(new MarkerOptions().position(shopLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(shopLatLng));

		UserLocation userLocation = MyApplication.getInstance().getCacheBean().getUserLocation();
		// Both boxed values are checked because unboxing a null into the LatLng constructor would
		// throw a NullPointerException.
		if (userLocation == null || userLocation.getLatitude() == null
				|| userLocation.getLontitude() == null) {
			toastShort("未获取到您的位置，无法规划路线");
			return;
		}
		LatLng startLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLontitude());
		// The search is kept in mSearch so onDestroy can release it; it exists only when a route
		// was requested.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(startLatLng))
				.to(PlanNode.withLocation(shopLatLng)));
	}

	private static LatLng toLatLng(Double latitude, Double longitude) {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result, any error code or an empty route list all give the same toast; only the
		// first route line is ever drawn.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
				|| result.getRouteLines() == null || result.getRouteLines().isEmpty()) {
			Toast.makeText(ArrivedHereActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		// mBaiduMap is nulled in onDestroy, so a result arriving after teardown is dropped here.
		if (mBaiduMap == null) {
			return;
		}
		// Removing the previous overlay keeps a repeated result from stacking two routes on the
		// map.
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		routeOverlay = new DrivingRouteOverlay(mBaiduMap);
		routeOverlay.setData(result.getRouteLines().get(0));
		routeOverlay.addToMap();
		routeOverlay.zoomToSpan();
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Only driving routes are asked for.
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Only driving routes are asked for.
	}

	@Override
	protected void onPause() {
		// mMapView is null once onDestroy has run, and also when onCreate stopped before finding
		// it.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Fields are nulled after release, so a late route callback finds no map to draw on.
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		mBaiduMap = null;
		super.onDestroy();
	}
}
