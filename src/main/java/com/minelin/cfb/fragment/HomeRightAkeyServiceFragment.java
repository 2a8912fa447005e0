/*
 * Shows a map centred on the device's position, loads nearby merchants over an XMPP request, and
 * puts one marker per merchant on the map. Each marker tap opens a small window for calling the
 * merchant, opening its goods list or planning a driving route to it. The first usable location
 * fix stores the coordinates in jingdu and weidu, sets cityName, and calls loadAllJmsData. That
 * method sends GetListMerchant through NotificationService after preProccess succeeds. The reply
 * comes back as a broadcast to BaseReceiver, which calls setOverlay. The top-right popup lists
 * categories; picking one sets mClassId and reloads merchants around the stored coordinates.
 */
package com.minelin.cfb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ReqMerchantBean;
import cn.com.honor.cy.bean.ShopBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.minelin.cfb.R;
import com.minelin.cfb.activity.BaseFlingRightActivity;
import com.minelin.cfb.activity.GoodsListActivityNew;
import com.minelin.cfb.activity.MyApplication;
import com.minelin.cfb.adapter.GoodsCategoryAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.JmsBean;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.List;

/**
 * 附近商家<br>
 * <ul>
 * <li>定义Marker覆盖物的坐标及图片</li>
 * <li>动态添加覆盖物</li>
 * <li>添加覆盖物的单击事件</li>
 * </ul>
 */

public class HomeRightAkeyServiceFragment extends BaseFlingRightActivity
		implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	
	public static final String tag = HomeRightAkeyServiceFragment.class.getSimpleName();

    MapView mMapView;
    BaiduMap mBaiduMap;

	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW;
	}

	private View customView;

	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with mLocClient in onCreate, so it runs on every periodic fix as well as on
	 * manual requests.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	private E_BUTTON_TYPE mCurBtnType;
	private InfoWindow mInfoWindow;
	BitmapDescriptor bd;
	/**
	 * Longitude and latitude strings from the first usable fix. They are kept so that a category
	 * pick reloads merchants around the same point.
	 */
	private String jingdu;
	private String weidu;
    /**
     * The four views below are inflated together in setOverlay and shared by every marker's info
     * window. Their click handlers are rebound on each marker tap to the tapped merchant.
     */
    private View viewCache = null;
    private View popupInfo = null;
    private View popupLeft = null;
    private View popupRight = null;
    private TextView popupText = null;

    /**
     * First route line of the last successful route result. It is cleared at the start of every
     * new search.
     */
    RouteLine route = null;
	RoutePlanSearch mSearch = null;
	/**
	 * Overlay of the last drawn route, kept so SearchButtonProcess can remove it before drawing
	 * the next one.
	 */
	OverlayManager routeOverlay = null;
	Button requestLocButton = null;
	/**
	 * With isFirstLoc, decides whether a fix recentres the map: the first fix always does, later
	 * ones only after requestLocClick sets this flag.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = true;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated layout picks it up.
		setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
		getSupportActionBar().setTitle("附近商家");
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The custom action-bar view holds tv_title_right, which opens the category popup.
		customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.near_header, null);
		getSupportActionBar().setCustomView(customView, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setContentView(R.layout.activity_locationoverlay);
		// 注册广播接
		startReceiver();

		loadingView = findViewById(R.id.my_loading_view);
		// Stays hidden until loadAllJmsData shows it. Both the failure callback and BaseReceiver
		// hide it again.
		loadingView.setVisibility(View.GONE);

		titleRightView = customView.findViewById(R.id.tv_title_right);

		// The title acts as a back button, closing the screen with a slide animation.
		findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.translate_from_right_to_left_a, R.anim.translate_from_right_to_left_b);
            }
        });

		requestLocButton = (Button) findViewById(R.id.button1);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// In NORMAL mode the click applies FOLLOWING and then applies NORMAL again, so
		// mCurrentMode is NORMAL after every click and every click takes this branch.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (mCurrentMode) {
				case NORMAL:
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom 14 is set once here; later recentring uses newLatLng, which moves the centre
		// without changing this zoom.
		MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.animateMapStatus(mapUpdate);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for latitude and longitude in the coordinate type the map draws in, so fix
		// values go straight into map data and the merchant request.
		option.setCoorType("bd09ll");// 设置坐标类型
		// A 5000 ms scan span makes the listener fire repeatedly; hasLocatinCity keeps the
		// merchant load to the first usable fix.
		option.setScanSpan(5000);// 5秒取一次位置
		option.setIsNeedAddress(true);// 反编码地址
		option.setNeedDeviceDirect(true);// 需要设备方向
		mLocClient.setLocOption(option);
		mLocClient.setLocOption(option);
		// Periodic updates run until onDestroy calls stop.
		mLocClient.start();
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Route results arrive in the onGet...RouteResult methods of this activity.
		mSearch.setOnGetRoutePlanResultListener(this);

		// Needs titleRightView, which is assigned above from the custom header.
		bindTopRightListeners();
	}

    private View titleRightView = null;
    private PopupWindow mPopWindow = null;
    private ListView categoryListView = null;
    private GoodsCategoryAdapter gCategoryAdapter = null;
    /**
     * The popup is shown first so that categoryListView and popLoadingView exist before they are
     * filled. A cached, non-empty category list fills the list at once. Otherwise a server request
     * is sent, and BaseReceiver fills the list when the reply arrives.
     */
    private void bindTopRightListeners() {

        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showPopupWindow();
                    // Treats a null list and an empty list alike: both trigger a network load.
                    if (MyApplication.getInstance().getCacheBean().getListJmsBeansForType() == null || MyApplication.getInstance().getCacheBean().getListJmsBeansForType().size() <= 0) {
                        loadServerCategoryData();
                    }else {
                        if(popLoadingView != null) {
                            popLoadingView.setVisibility(View.GONE);
                        }
                        gCategoryAdapter = new GoodsCategoryAdapter(HomeRightAkeyServiceFragment.this, MyApplication.getInstance().getCacheBean().getListJmsBeansForType());
                        categoryListView.setAdapter(gCategoryAdapter);
                        bindCategoryListViewListener();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the popup spinner, then sends GetJmsType once preProccess reports the connection
     * ready. The reply broadcast is handled in BaseReceiver. Failure codes 101 and 102 show their
     * own toast; any other code only hides the spinner.
     */
    private void loadServerCategoryData(){
        if(popLoadingView != null){
            popLoadingView.setVisibility(View.VISIBLE);
        }
        final PreProccessListener mPreProccessListener = new PreProccessListener() {

            @Override
            public void preProccessDone() {
                try {
                    String message = "";
                    Gson gson = new Gson();
                    // Gson serialises the empty string as a JSON string literal, so the payload is
                    // two quote characters.
                    String jsonString = gson.toJson(message);
                    NotificationService.getmXMPPManager().requestServerData(jsonString, "GetJmsType");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void preProccessFailed(int failType) {
                switch (failType){
                    case 101:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
                        break;
                }
                if(popLoadingView != null){
                    popLoadingView.setVisibility(View.GONE);
                }
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(HomeRightAkeyServiceFragment.this,mPreProccessListener);
    }

    /**
     * Does nothing if no popup has been built yet. An item tap dismisses the popup, stores the
     * chosen type id in mClassId, and reloads merchants around the stored fix.
     */
    private void bindCategoryListViewListener() {

        if(categoryListView != null){
            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        // Concatenation turns the type id into the string form that the request
                        // carries.
                        mClassId = gCategoryAdapter.getItem(i).getTypeId() + "";
                        loadAllJmsData(jingdu, weidu);
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                }
            });
        }
    }

    private View popLoadingView = null;

    /**
     * Builds a new popup on every call, replacing the references to categoryListView and
     * popLoadingView that later callbacks write to.
     */
    private void showPopupWindow() {

        try {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_type, null);
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            categoryListView = (ListView) contentView.findViewById(R.id.list_view);
            popLoadingView = contentView.findViewById(R.id.loading_view);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(true);

            mPopWindow.showAsDropDown(titleRightView);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

	/**
	 * 手动请求定位
	 */
	public void requestLocClick() {
		try {
			isRequest = true;
			mLocClient.requestLocation();
			Toast.makeText(getApplicationContext(), "正在定位...", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	private boolean hasLocatinCity = false;
	private String cityName = null;
	public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || location.getCity() == null || mMapView == null){
				return;
			}
			// Stored before the street check because loadAllJmsData refuses to run while cityName
			// is empty.
			cityName = location.getCity();
			try {
				// Tests whether the street text occurs inside the word "error": "error" and "ro"
				// are rejected, while any longer street name passes.
				if (!TextUtils.isEmpty(location.getStreet())
						&& !"error".contains(location.getStreet())) {

					if (!hasLocatinCity) {
						// The first load after locating is sent with an empty class id.
						mClassId = "";
						jingdu = location.getLongitude()+"";
						weidu = location.getLatitude()+"";
						loadAllJmsData(jingdu, weidu);
					}

					hasLocatinCity = true;

				}

				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				// Recentres on the first fix, or after a manual request; isRequest is cleared so
				// only one fix per request moves the map.
				if (isRequest || isFirstLoc) {
					isRequest = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
				isFirstLoc = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 拨打一个手机号号
	 * 
	 * @param phoneNum
	 */
	private void callNumber(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}

		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phoneNum));
			startActivity(callIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "没有可用的电话应用", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Category list from the last successful GetJmsType reply, also stored in the application
	 * CacheBean.
	 */
	private List<JmsBean> listJmsBeansForType = null;
	/**
	 * Merchant list from the last successful GetListMerchant reply, read by setOverlay.
	 */
	private List<CompanyBean> listCompanyBeans = null;
	/**
	 * Clears everything drawn on the map, returns if there are no merchants, and adds one marker
	 * for each non-null merchant with the bean attached under the key "CompanyBean". It then
	 * prepares the info-window views and the marker click listener.
	 */
	private void setOverlay() {
		clearOverlay(mMapView);
		if (listCompanyBeans == null || listCompanyBeans.size() <= 0){
			return;
		}
		// One icon is shared by all markers; it is recycled in onDestroy.
		bd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		for(CompanyBean bean: listCompanyBeans){
			if(bean != null){
				try{
				if (TextUtils.isEmpty(bean.getLatitude() + "")
						|| TextUtils.isEmpty(bean.getLongitude() + ""))
					continue;
				LatLng ll = new LatLng(
						bean.getLatitude(),
						bean.getLongitude());
				OverlayOptions oo = new MarkerOptions().position(ll)
						.icon(bd).zIndex(9).draggable(true);
				Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo));
				Bundle bundle = new Bundle();
				bundle.putSerializable("CompanyBean", bean);
				mMarker.setExtraInfo(bundle);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// 地图标点监听函数
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupInfo = (View) viewCache.findViewById(R.id.popinfo);
		popupLeft = (View) viewCache.findViewById(R.id.popleft);
		popupRight = (View) viewCache.findViewById(R.id.popright);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {
                        return setInfoWindowClickOne(marker);
					}
				});
	}


	/**
	 * Returns true, consuming the tap, when the marker carries no merchant, and false when the map
	 * has no projection yet. Otherwise it shows the shared window just above the marker, toasts
	 * any announcement, and rebinds the three handlers to this merchant's bean and position.
	 */
	public boolean setInfoWindowClickOne(Marker marker) {

		if(marker == null || marker.getExtraInfo() == null){
			return true;
		}

		final CompanyBean cb = (CompanyBean) marker.getExtraInfo().get("CompanyBean");

		if(cb == null){
			return true;
		}

		popupText.setText(cb.getName());


		final LatLng ll = marker.getPosition();

		Projection mProjection = mBaiduMap.getProjection();
		if(mProjection == null){
			return false;
		}

		// The marker is moved 11 pixels up on screen and converted back to map coordinates. For
		// example, a marker at screen point (200, 500) anchors the window at (200, 489); the
		// window itself is then offset by a further -11.
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		p.y -= 11;

		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		final InfoWindow pointWindow = new InfoWindow(viewCache, llInfo,
				-11);
		mBaiduMap.showInfoWindow(pointWindow);

		if (!TextUtils.isEmpty(cb.getAnnouncement())) {
			Toast.makeText(getApplicationContext(), cb.getAnnouncement()+"",
					Toast.LENGTH_SHORT).show();
		}
		// Left button: asks for confirmation, then dials the merchant's phone number. Nothing
		// happens while the label holds the 我的位置 text.
		popupLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if ("我的位置".equals(popupText.getText().toString())) {
						return;
					}

					MTool.showAlertDialog(HomeRightAkeyServiceFragment.this,
							"温馨提示", "确定要联系商家吗？",
							new RespCallback() {

								@Override
								public void onFinished(Object obj) {
									// An empty phone number shows a toast instead of dialling.
									if (cb != null
											&& !TextUtils.isEmpty(cb.getTel())) {
										MTool.callPhoneNumber(
												HomeRightAkeyServiceFragment.this,
												cb.getTel());
									} else {
										Toast.makeText(
												getApplicationContext(),
												"暂无商家电话", Toast.LENGTH_SHORT)
												.show();
									}

								}
							});
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				}
			}
		});

		// Tapping the name opens the goods list. The ShopBean and the MerchantBean passed in the
		// intent both carry the same shop id and name.
		popupText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("我的位置".equals(popupText.getText().toString())) {
					return;
				}
				ShopBean shopBean = new ShopBean();
				shopBean.setShopId(cb.getShopId());
				shopBean.setShopName(cb.getName());
				MerchantBean cbb = new MerchantBean();
				cbb.setShopId(cb.getShopId());
				cbb.setName(cb.getName());
				Intent intent = new Intent(HomeRightAkeyServiceFragment.this,
						GoodsListActivityNew.class);
				intent.putExtra("intent_obj_ShopDetails", shopBean);
				intent.putExtra("intent_obj", cbb);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);

			}
		});
		// Right button: plans a driving route from the current location to this marker's position.
		popupRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if ("我的位置".equals(popupText.getText().toString())) {
						return;
					}
					SearchButtonProcess(popupRight, ll);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
		});


		return true;
	}

	/**
	 * The view argument is not read; all overlays on the map are removed, including markers and
	 * route lines.
	 */
	public void clearOverlay(View view) {
		try {
			if (mBaiduMap != null) {
				mBaiduMap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		try {
			// 退出时销毁定位
			if (mLocClient != null) {
				mLocClient.stop();
			}
			// 关闭定位图层
			if (mBaiduMap != null) {
				mBaiduMap.setMyLocationEnabled(false);
			}

			if (mMapView != null) {
				mMapView.onDestroy();
				mMapView = null;
			}
			if (mSearch != null) {
				mSearch.destroy();
			}
			stopReceiver();
			super.onDestroy();

			bd.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the previous route, then searches from the map's current location data to end_ll. If
	 * no location data exists yet, the exception is caught and no search is sent. The result
	 * arrives in onGetDrivingRouteResult.
	 */
	void SearchButtonProcess(View v, LatLng end_ll) {
		try {
			route = null;
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			MyLocationData md = mBaiduMap.getLocationData();
			LatLng st_ll = new LatLng(md.latitude, md.longitude);
			PlanNode stNode = PlanNode.withLocation(st_ll);
			PlanNode enNode = PlanNode.withLocation(end_ll);
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
					.to(enNode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Added to the merchant request only when non-null.
	 */
	private String mOrderId;
	/**
	 * Sent with every merchant request: reset to "" on the first fix and set to a type id by a
	 * category pick.
	 */
	private String mClassId = "";
	private BaseReceiver receiver = null;

	/**
	 * 加载商家数据
	 */
	private void loadAllJmsData(String longitude, String latitude) {
		if (TextUtils.isEmpty(cityName)){
			Toast.makeText(getApplicationContext(), "请定位您所在的城市",Toast.LENGTH_SHORT).show();
			return;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		final ReqMerchantBean reqMerchantBean = new ReqMerchantBean();
		if(TextUtils.isEmpty(longitude)){
			reqMerchantBean.setLongitude(MyApplication.getInstance().getCacheBean()
					.getUserLocation().getLontitude() + "");
		}else{
			reqMerchantBean.setLongitude(longitude);
		}
		if(TextUtils.isEmpty(latitude)){
			reqMerchantBean.setLatitude(MyApplication.getInstance()
					.getCacheBean().getUserLocation().getLatitude() + "");
		} else {
			reqMerchantBean.setLatitude(latitude);
		}
		if (mOrderId != null) {
			reqMerchantBean.setOrder(mOrderId);
		}
		if (mClassId != null) {
			reqMerchantBean.setClassId(mClassId);
		}
		// Page 1 with a page size of 10000 asks for the merchants in a single page, so no further
		// pages are requested.
		reqMerchantBean.setPageNo(1);
		reqMerchantBean.setPageSize(10000);
		final PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				try {
					Gson gson = new Gson();
					String jsonString = gson.toJson(reqMerchantBean);
					NotificationService
							.getmXMPPManager()
							.requestServerData(
									jsonString,
									"GetListMerchant");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Codes 101 and 102 get specific toasts; every failure hides the loading view.
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService
				.preProccess(HomeRightAkeyServiceFragment.this,
						mPreProccessListener);

	}

	/**
	 * 注册广播接
	 */
	private void startReceiver() {
		if (receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter(
					"com.minelin.cfb.GetJmsType.back.action");
			localIntentFilter.addAction("com.minelin.cfb.GetJms.back.action");
			localIntentFilter
					.addAction("com.minelin.cfb.Get_List_Merchant_BACK_ACTION");
			receiver = new BaseReceiver();
			registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * 注销广播接
	 */
	private void stopReceiver() {
		// Unregistering twice would throw; the catch absorbs that.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the intent action. Result code "1" with a non-null payload means success, and
	 * "SERVER_RESPONSE_ERROR" marks a server-side failure.
	 */
	public class BaseReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			// The main spinner is hidden for every reply, whatever its action.
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			if (intent.getAction().equals(
					"com.minelin.cfb.GetJmsType.back.action")) {

				if(popLoadingView != null){
					popLoadingView.setVisibility(View.GONE);
				}
				String resultCode = intent
						.getStringExtra("ResultCode");
				try {
					if ("1".equals(resultCode)
							&& intent
							.getSerializableExtra("RESPONSE_GetJmsType") != null) {
						listJmsBeansForType = (List<JmsBean>) intent
								.getSerializableExtra("RESPONSE_GetJmsType");
						// Caching the list lets the next popup skip the network request.
						MyApplication.getInstance().getCacheBean()
								.setListJmsBeansForType(listJmsBeansForType);
						gCategoryAdapter = new GoodsCategoryAdapter(HomeRightAkeyServiceFragment.this, listJmsBeansForType);
						// categoryListView refers to the most recently built popup.
						categoryListView.setAdapter(gCategoryAdapter);
						bindCategoryListViewListener();



					}else if("SERVER_RESPONSE_ERROR".equals(resultCode)){
						if(popLoadingView != null){
							popLoadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error),Toast.LENGTH_SHORT ).show();
					} else {
						Toast.makeText(getApplicationContext(),
                                R.string.server_response_error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if ("com.minelin.cfb.Get_List_Merchant_BACK_ACTION".equals(intent
					.getAction())) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				String resultCode = intent
						.getStringExtra("ResultCode");
				if ("1".equals(resultCode)&& intent.getSerializableExtra("Get_List_Merchant_RESPONSE_MODEL") != null) {
					List<CompanyBean> companyBeans = (List<CompanyBean>) intent
							.getSerializableExtra("Get_List_Merchant_RESPONSE_MODEL");
					listCompanyBeans = companyBeans;
					// A non-empty list is drawn on the map; an empty one keeps the old markers and
					// shows a toast.
					if(companyBeans != null && companyBeans.size()>0  ){
						try{
							setOverlay();
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getApplicationContext(), "已使用位置附近没有商家", Toast.LENGTH_SHORT).show();
					}
				}else if("SERVER_RESPONSE_ERROR".equals(resultCode)){
					if(loadingView != null){
						loadingView.setVisibility(View.GONE);
					}
					Toast.makeText(HomeRightAkeyServiceFragment.this, getString(R.string.server_response_code_error),Toast.LENGTH_SHORT ).show();
				}
			}
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(HomeRightAkeyServiceFragment.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(HomeRightAkeyServiceFragment.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(HomeRightAkeyServiceFragment.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	// 定制RouteOverly
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	// 定制RouteOverly
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	int nodeIndex = -2;
	boolean useDefaultIcon = false;
	int searchType = -1;

	@Override
	public void onMapClick(LatLng arg0) {
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

}
