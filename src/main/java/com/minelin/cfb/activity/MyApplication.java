/*
 * Application subclass holding process-wide state: a static singleton, a CacheBean with login,
 * sweep and location data, a login response cache, the master database service and static values
 * shared between screens. onCreate sets the singleton first, so getInstance works in every helper
 * it then runs. It then installs the crash handler, configures the image loader, creates the Baidu
 * location client and listeners, initialises the map SDK and starts NotificationService.
 * isLoginSuccess and isBangdingSuccess derive status from the cache, and MyLocationListener writes
 * each location fix into the cache and announces it with a LOCATION_ACTION broadcast.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.ResponseWzBean;
import cn.dorbebex.cy.bean.comm.CommPacket;
import cn.dorbebex.cy.bean.entity.LoginResult;
import cn.dorbebex.cy.bean.entity.SweepResult;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.cfb.R;
import com.minelin.cfb.exception.CrashHandler;
import com.minelin.cfb.model.CacheBean;
import com.minelin.cfb.model.CarBean;
import com.minelin.cfb.model.ResponseLoginCacheBean;
import com.minelin.cfb.model.UserLocation;
import com.minelin.cfb.service.IMasterDBService;
import com.minelin.cfb.service.MasterDBService;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.xmpp.NotificationService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyApplication extends Application {
	private static final String TAG = MyApplication.class.getSimpleName(); 
	public static int BACK_TAG = 0;//0 默认值,1风险提示中的返回 ,2 风险提示页面跳转过程中的返回
	public static int HOME_LEFT_FLAG = 2;//1地图点查，2为关键字查询
	public static int WHEN_LOGIN = 0;// 0 登陆前或登陆成功后，未到分享页面
	private static boolean isNotGetData = false;
	public static String pageType = "search";
	public static boolean isTiShi = false;
	private static MyApplication instance;
	/**
	 * Created in onCreate and replaced there with an empty set, so it is null before onCreate.
	 */
	public static Set<Activity> setActivities;

	/**
	 * Created in onCreate; until then getCacheBean returns null.
	 */
	private CacheBean cacheBean = null;
	private LoginResult model;
	private UserLocation userLocation = null;
	private IMasterDBService masterDBService = null;
	private ResponseLoginCacheBean responseLoginCacheBean;
	private boolean packageRefresh;
	private static CardBean  edit_card_bean;
	private static String edit_n_id;

	//车辆信息部分
	private List<CarBean> cbList; 
	
	//违章查询
	private static ResponseWzBean rwb;
	
	public CacheBean getCacheBean() {
		return cacheBean;
	}

	public void setCacheBean(CacheBean cacheBean) {
		this.cacheBean = cacheBean;
	}

	public ResponseLoginCacheBean getResponseLoginCacheBean() {
		return responseLoginCacheBean;
	}

	public void setResponseLoginCacheBean(
			ResponseLoginCacheBean responseLoginCacheBean) {
		this.responseLoginCacheBean = responseLoginCacheBean;
	}

	public boolean isPackageRefresh() {
		return packageRefresh;
	}

	public void setPackageRefresh(boolean packageRefresh) {
		this.packageRefresh = packageRefresh;
	}

	/**
	 * Returns null until onCreate has run, so code that runs earlier must not rely on it.
	 */
	public static MyApplication getInstance() {
		return instance;
	}
	public LoginResult getModel() {
		return model;
	}

	public void setModel(LoginResult model) {
		this.model = model;
	}

	public IMasterDBService getMasterDBService() {
		return masterDBService;
	}

	public static String getEdit_n_id() {
		return edit_n_id;
	}

	public static void setEdit_n_id(String edit_n_id) {
		MyApplication.edit_n_id = edit_n_id;
	}

	public static CardBean getEdit_card_bean() {
		return edit_card_bean;
	}

	public static void setEdit_card_bean(CardBean edit_card_bean) {
		MyApplication.edit_card_bean = edit_card_bean;
	} 

	public List<CarBean> getCbList() {
		return cbList;
	}

	public void setCbList(List<CarBean> cbList) {
		this.cbList = cbList;
	}

	public static boolean isNotGetData() {
		return isNotGetData;
	}

	public static void setNotGetData(boolean isNotGetData) {
		MyApplication.isNotGetData = isNotGetData;
	} 
	public static ResponseWzBean getRwb() {
		return rwb;
	}

	public static void setRwb(ResponseWzBean rwb) {
		MyApplication.rwb = rwb;
	}

	
	
		@Override
	public void onCreate() {
			Log.i(TAG, "onCreate"); 
			// Assigned before anything else because the calls below and isLoginSuccess reach the
			// application through getInstance.
			instance = this;
			
			cacheBean = new CacheBean(this);
			responseLoginCacheBean = new ResponseLoginCacheBean(this);


			setActivities = new HashSet<Activity>(); 
			//初始化主数据库服务
			masterDBService = new MasterDBService(this); 
			CrashHandler.getInstance().init(getApplicationContext());
			initImageLoader();
			initBaiDuLocationInfo();
			initEngineManager(this);
			// NotificationService supplies its own start intent.
			Intent intent = NotificationService.getIntent();
			startService(intent);
	}
		/**
		 * True only when the cache, its login result and that result's member data are all
		 * non-null; the member's fields themselves are not checked.
		 */
		public boolean isLoginSuccess(){
			if(getInstance().getCacheBean() != null && //有无应用实例
					getInstance().getCacheBean().getLoginResult()!= null && //有无应用实例中的登录实体 
							getInstance().getCacheBean().getLoginResult().getMemberResult()!= null){ //有无应用实例中的登录实体客户资料
				return true;
				
			}else{
				return false;
			}
		}
		
		/**
		 * Each call first reloads the sweep result from preferences when the stored JSON exists.
		 * That JSON is a CommPacket whose svcCont is itself the JSON of a SweepResult, and it
		 * overwrites the cached one. This parsing runs outside the try, so malformed JSON throws
		 * to the caller. With no stored value, the sweep result already cached decides the answer.
		 */
		public boolean isBangdingSuccess(){
			Gson gson = new Gson();
   			String sweepResult = MSharePrefsUtils.getStringPrefs("sweep_company_result",
   					getApplicationContext());
   			
   		     if(sweepResult !=null){ 
   		     CommPacket cp =  gson.fromJson(sweepResult, CommPacket.class); 
   		     SweepResult sr = gson.fromJson(cp.getSvcCont(), SweepResult.class);
  				getInstance().getCacheBean().setSweepResult(sr);
   		     } 
   		        
   			try {
   				if(getInstance().getCacheBean() != null && // 分享企业
   					getInstance().getCacheBean().getSweepResult()!= null &&
   					   getInstance().getCacheBean().getSweepResult().getCompanyBean()!= null){ //分享企业资料
   					return true;
   				}else{
   					return false;
   				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
				
		}
		
		private void initImageLoader() {

			// no_image stands in while loading, for an empty URI and on failure. RGB_565 uses two
			// bytes per pixel instead of ARGB_8888's four.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image).resetViewBeforeLoading()
					.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300))
					.displayer(new SimpleBitmapDisplayer()).build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).defaultDisplayImageOptions(options)
					.build();

			// Must run before any screen asks ImageLoader to display an image; onCreate guarantees
			// this by calling it at startup.
			ImageLoader.getInstance().init(config);

		}

	//百度地图定位部分
	public LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;

	/**
	 * Set by other code; setLocationTextView writes to it only when it is non-null.
	 */
	public TextView mLocationResult;

	public Vibrator mVibrator;

	public GeofenceClient mGeofenceClient;
	public NotifyLister mNotifyLister;

	public boolean m_bKeyRight = true;
	/***
	 * 初始化百度定位
	 */
	private void initBaiDuLocationInfo() {  
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		// Every fix from mLocationClient is delivered to this listener.
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(this);
		mNotifyLister = new NotifyLister();
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);

	}
	 
	/**
	 * 使Textview改变
	 * @param string
	 */
	public void setLocationTextView(String string){
		// Any exception from the view is printed and swallowed, so a location update never fails
		// here.
		try {
			if(mLocationResult != null){
				mLocationResult.setText(string);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 监听函数，定位成功后还会自动调用该函数
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) { 
			
			Log.i("BaiduLocationApiDem",
					"location=" + new Gson().toJson(location));
			//如果没有获取成功，需要提示，并赋值为null
			if (TextUtils.isEmpty(location.getStreet()) || location.getStreet().contains("error")) {
				getInstance().getCacheBean().setUserLocation(null); 
				Intent intent = new Intent("LOCATION_ACTION");
				 
				sendBroadcast(intent);
			} else { 
				setLocationTextView(location.getStreet());

				// A new UserLocation is built on each successful fix and stored both in the
				// userLocation field and in the cache before the broadcast, so receivers can read
				// either the extra or the cache.
				userLocation = new UserLocation();
				userLocation.setProvince(location.getProvince());
				userLocation.setCity(location.getCity());
				userLocation.setDistrict(location.getDistrict());
				userLocation.setStreet(location.getStreet());
				userLocation.setLatitude(location.getLatitude());
				userLocation.setLontitude(location.getLongitude());

				getInstance().getCacheBean().setUserLocation(userLocation);
				Intent intent = new Intent("LOCATION_ACTION");
				intent.putExtra("new_location", userLocation);
				sendBroadcast(intent);

			}
		}
 
		 
	}
	 
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			// Vibrates for 1000 milliseconds each time the notification fires, whatever the
			// distance.
			mVibrator.vibrate(1000);
		}
	}
	 
	public void initEngineManager(Context context) {  
		try {
			// An exception from the map SDK's initialisation is printed, so startup of the
			// application goes on without it.
			SDKInitializer.initialize(this); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
}
