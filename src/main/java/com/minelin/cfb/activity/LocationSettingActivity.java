/*
 * Lets the user choose a location in one of three ways: tap a saved history address, search a city
 * and keyword with Baidu POI search and pick from a dropdown popup, or start device positioning
 * and wait for a "LOCATION_ACTION" broadcast. Picking a history entry or a search result writes a
 * UserLocation into the application cache bean, sets result -1 (Activity.RESULT_OK) and finishes
 * with a slide animation. Search results arrive asynchronously in onGetPoiResult, which fills the
 * popup list that showPoiResultPopupWindow must already have built. The receiver is registered in
 * onCreate, and onDestroy unregisters it and destroys the PoiSearch.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.minelin.cfb.R;
import com.minelin.cfb.adapter.LocationAdapter;
import com.minelin.cfb.adapter.SearchPoiResultAdapter;
import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.HistoryAddressBean;
import com.minelin.cfb.model.UserLocation;
import com.minelin.cfb.utils.MTool;

import java.util.List;

public class LocationSettingActivity extends BaseFlingRightActivity implements
		OnGetPoiSearchResultListener {
	public static final String tag = LocationSettingActivity.class
			.getSimpleName();
	private LocationClient mLocClient;
	private PopupWindow mPopWindow = null;
	private View popLoadingView = null;
	private PoiSearch mPoiSearch = null;
	/**
	 * Page number passed to searchInCity; shown code never changes it, so only the first page (0)
	 * is requested.
	 */
	private int load_Index = 0;
	private AutoCompleteTextView keyWorldsView = null;
	private EditText cityEditText = null;
	private ArrayAdapter<String> sugAdapter = null;
	private SearchPoiResultAdapter searchPoiResultAdapter = null;
	private LocationReceiver receiver = null;
	private ListView popListView;
	private View searchButtonView;
	/**
	 * Filled asynchronously by the database callback; its indexes must match the list view rows,
	 * because both click handlers index it by position.
	 */
	List<HistoryAddressBean> historyAddressBeanList;
	private ListView lv;
	private LocationAdapter adapter;

	public String location = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_seting);
		MyApplication.HOME_LEFT_FLAG=0;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		if(MyApplication.setActivities!=null){
			MyApplication.setActivities.add(this);
		}
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View locationBarView = li.inflate(R.layout.location_action_view_layout, null);
		TextView titleTextView = (TextView) locationBarView.findViewById(R.id.title);
		View tView = locationBarView.findViewById(R.id.location_tv);
		View iView = locationBarView.findViewById(R.id.location_iv);
		titleTextView.setText("选择位置");
		getSupportActionBar().setCustomView(locationBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Shared by the location text and icon in the custom action bar; positioning only starts
		// here, and its outcome arrives through LocationReceiver.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "定位中", Toast.LENGTH_SHORT).show();
				autoGetLocation();
			}
		};
		tView.setOnClickListener(mOnClickListener);
		iView.setOnClickListener(mOnClickListener);
		// Tapping the title closes the screen without calling setResult, so the caller sees the
		// default result.
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.translate_from_right_to_left_a,R.anim.translate_from_right_to_left_b);
			}
		});
		// Reuses the application-wide LocationClient rather than creating one, so its options are
		// overwritten by autoGetLocation.
		mLocClient = MyApplication.getInstance().mLocationClient;
		// Registered before any positioning can be triggered so the broadcast is not missed.
		startReceiver();
		searchButtonView = findViewById(R.id.search);
		lv = (ListView) this.findViewById(R.id.lv);
		initPoiSearch();

		 // The adapter and listeners are installed only when the callback delivers a non-null
		 // list; until then the list is empty and taps do nothing.
		 MyApplication.getInstance().getMasterDBService().queryAllListAddressBean(new RespCallback() {
			 @Override
			 public void onFinished(Object object) {
				 historyAddressBeanList = (List<HistoryAddressBean>) object;
				 if(historyAddressBeanList!=null){
					 adapter = new LocationAdapter(LocationSettingActivity.this, historyAddressBeanList);
					 lv.setAdapter(adapter);
					 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						 @Override
						 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							 // Saved coordinates are strings parsed with Double.valueOf; a
							 // malformed value throws before setUserLocation, and the catch leaves
							 // the screen open with the cache unchanged.
							 try {
								UserLocation userLocation = new UserLocation();
								userLocation.setCity(historyAddressBeanList.get(arg2).getCity());
								// The street is taken from the saved search key, which is the POI
								// name stored when the entry was added.
								userLocation.setStreet(historyAddressBeanList.get(arg2).getSearchkey());	
								userLocation.setLatitude(Double.valueOf(historyAddressBeanList.get(arg2).getLatitude()));			
								userLocation.setLontitude(Double.valueOf(historyAddressBeanList.get(arg2).getLongitude()));
								MyApplication.getInstance().getCacheBean().setUserLocation(userLocation);
								setResult(-1);
								LocationSettingActivity.this.finish();
								overridePendingTransition(R.anim.translate_from_right_to_left_a,R.anim.translate_from_right_to_left_b);
							} catch (Exception e) {
								e.printStackTrace();
							}
						 }
					 });
					 lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						 @Override
						 public boolean onItemLongClick(AdapterView<?> parent,View view, final int position, long id) {
							 // Deletion happens only when the dialog confirms. Returning true
							 // consumes the long press so a normal item click does not also fire.
							 MTool.showAlertDialog(LocationSettingActivity.this, "温馨提示", "确认删除此地址？", new RespCallback() {
								@Override
								public void onFinished(Object object) {
									MyApplication.getInstance().getMasterDBService().deleteAAddress(historyAddressBeanList.get(position));
									// Removing by the same position keeps the list, the database
									// and the adapter in step before the refresh.
									historyAddressBeanList.remove(position);
									adapter.notifyDataSetChanged();
								}
							});
							 return true;
						 }
					 });
				 }
			 }
		 });
		// Checks the city first, then the keyword. The popup with its loading indicator is shown
		// before searchInCity so that popListView exists when onGetPoiResult fills it.
		searchButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(LocationSettingActivity.this, cityEditText.getWindowToken());
				if (TextUtils.isEmpty(cityEditText.getText().toString())) {
					toastShort("请输入正确的城市名称");
				} else if (TextUtils.isEmpty(keyWorldsView.getText().toString())) {
					toastShort("请输入正确的位置");
				} else {
					showPoiResultPopupWindow();
					Log.w(tag, cityEditText.getText().toString() + keyWorldsView.getText().toString());
					mPoiSearch.searchInCity(new PoiCitySearchOption()
							.city(cityEditText.getText().toString())
							.keyword(keyWorldsView.getText().toString())
							.pageNum(load_Index));
				}
			}
		});
	}

	/**
	 * Creates the PoiSearch with this activity as its listener, binds the two inputs and prefills
	 * the city from the cached user location.
	 */
	private void initPoiSearch() {
		// 初始化地图搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		cityEditText = (EditText) findViewById(R.id.city);
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
		// 编辑框联想适配器[地址类型提示]
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		keyWorldsView.setAdapter(sugAdapter);
		try {
		if (MyApplication.getInstance().getCacheBean() != null &&
				MyApplication.getInstance().getCacheBean().getUserLocation() != null
				&& !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getUserLocation().getCity())) {
				String mCityString = MyApplication.getInstance().getCacheBean().getUserLocation().getCity();
				// If the name contains "市" anywhere, its last character is dropped, so "广州市"
				// becomes "广州"; any exception from the cache chain is only printed.
				if(mCityString.contains("市")) {
					cityEditText.setText(mCityString.substring(0, mCityString.length() - 1));
				} else {
					cityEditText.setText(mCityString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展开地址信息列表
	 */
	private void showPoiResultPopupWindow() {
		// Builds a new popup on every search and replaces the mPopWindow reference. A background
		// is set and outside touch is enabled so taps outside dismiss it; it is anchored below the
		// keyword field.
		try {	
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);

			popLoadingView = (View) view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置PopupWindow外部区域是否可触摸
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(keyWorldsView);

			// 添加搜索结果列表子项点击监听器
			popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Dismisses the popup first, then builds both the cached UserLocation and a
				// HistoryAddressBean from the same adapter item.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					try {
						UserLocation userLocation = new UserLocation();
						userLocation.setCity(searchPoiResultAdapter.getItem(position).city);//这是搜索的目标地址
						userLocation.setStreet(searchPoiResultAdapter.getItem(position).name);
						userLocation.setLatitude(searchPoiResultAdapter.getItem(position).location.latitude);						
						userLocation.setLontitude(searchPoiResultAdapter.getItem(position).location.longitude);
						HistoryAddressBean addressBean=new HistoryAddressBean();
						addressBean.setCity(searchPoiResultAdapter.getItem(position).city);
						// The history date is the current time in milliseconds, stored as a
						// string.
						addressBean.setDate(System.currentTimeMillis()+"");
						addressBean.setLatitude(searchPoiResultAdapter.getItem(position).location.latitude+"");
						addressBean.setLongitude(searchPoiResultAdapter.getItem(position).location.longitude+"");
						addressBean.setSearchkey(searchPoiResultAdapter.getItem(position).name);
						
						MyApplication.getInstance().getCacheBean().setUserLocation(userLocation);
						// The address is added to history only when queryAddressBySearchkey
						// returns true; the cached location is set either way.
						if(MyApplication.getInstance().getMasterDBService().queryAddressBySearchkey(addressBean)){
							MyApplication.getInstance().getMasterDBService().addAHistoryAddress(addressBean);
						}
						setResult(-1);
						LocationSettingActivity.this.finish();
						overridePendingTransition(R.anim.translate_from_right_to_left_a,R.anim.translate_from_right_to_left_b);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the try block even if it failed, copying the item's address into
					// the keyword field.
					keyWorldsView.setText(searchPoiResultAdapter
							.getItem(position).address);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(tag, "onPause");
		// Hides the soft keyboard that the city or keyword field may have opened.
		MTool.closeKeyboard(this, cityEditText.getWindowToken());
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy");
		// The receiver is unregistered and the PoiSearch destroyed so neither calls back into a
		// finished activity.
		stopReceiver();
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
		// Item id 1 triggers positioning; every id, including 1, is still passed on to the
		// superclass.
		switch (item.getItemId()) {
		//定位
		case 1:
			Toast.makeText(this, "定位中", Toast.LENGTH_SHORT).show();
			autoGetLocation();
			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Asks for high accuracy, bd09ll coordinates, address and device direction, starts the client
	 * if needed and then requests a fix. The result is not returned here but comes back as the
	 * "LOCATION_ACTION" broadcast.
	 */
	private void autoGetLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true); // 需要地址信息
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		if(!mLocClient.isStarted()){
			mLocClient.start();
		}
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	protected void startReceiver() {
		// The null check prevents registering a second receiver for the same action.
		if (this.receiver == null) {
			IntentFilter localIntentFilter = new IntentFilter("LOCATION_ACTION");
			this.receiver = new LocationReceiver();
			registerReceiver(this.receiver, localIntentFilter);
		}
	}

	protected void stopReceiver() {
		// Exceptions from unregistering are only printed; the receiver field is not cleared.
		if (this.receiver != null)
			try {
				unregisterReceiver(this.receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	// Broadcast
	public class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				// A non-null "new_location" extra counts as success: the location is only logged
				// as JSON, and the screen finishes without calling setResult. A missing extra is
				// reported as a timeout.
				if (!"LOCATION_ACTION".equals(intent.getAction()))
					return;
				if (intent.hasExtra("new_location")
						&& intent.getSerializableExtra("new_location") != null) {
					UserLocation uLocation = (UserLocation) intent.getSerializableExtra("new_location");
					Log.w(tag, "新的位置： " + (new Gson()).toJson(uLocation));
					toastShort("定位成功");
					finish();
					overridePendingTransition(R.anim.translate_from_right_to_left_a,
							R.anim.translate_from_right_to_left_b);
				} else {
					toastShort("请求超时");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Poi Search
	/**
	 * 获取Poi详情搜索结果
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Hides the loading view and dismisses the popup before reporting either the name and
		// address or a not-found message.
		if (popLoadingView != null) {
			popLoadingView.setVisibility(View.GONE);
		}
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(LocationSettingActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(LocationSettingActivity.this, result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
	 * 
	 * @param result
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Null or RESULT_NOT_FOUND dismisses the popup with a toast. NO_ERROR with a non-empty
		// list installs a fresh adapter and leaves the popup open for a pick. AMBIGUOUS_KEYWORD
		// dismisses it and lists the suggested cities. Any other error leaves the popup open with
		// loading hidden.
		if (popLoadingView != null) {
			popLoadingView.setVisibility(View.GONE);
		}
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
			Toast.makeText(LocationSettingActivity.this, "未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 显示检索结果列表
			if(result.getAllPoi()!=null&&result.getAllPoi().size()>0){
				searchPoiResultAdapter = new SearchPoiResultAdapter(this, 0, result.getAllPoi());
				popListView.setAdapter(searchPoiResultAdapter);
			}
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
			// Each city is followed by a comma, so cities A and B give "在A,B,找到结果".
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(LocationSettingActivity.this, strInfo,
					Toast.LENGTH_LONG).show();
		}
	}
}
