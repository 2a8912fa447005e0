/*
 * Splash screen that makes sure the XMPP session is up, checks for an app update and fetches a
 * route choice before moving on. If the session is already authenticated, only request type 6 is
 * sent. Otherwise a version check is requested and NotificationService is started; its
 * login-success broadcast triggers a second version check plus the GetRouteSkip request.
 * MyReceiver handles all replies: a version reply that needs no forced update calls init, which
 * after one second opens either the guide or the main screen, and the route reply is stored in
 * SharedPreferences.
 */
package com.minelin.cfb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.dorbebex.cy.bean.comm.CommPacket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.R;
import com.minelin.cfb.update.AutoUpdate;
import com.minelin.cfb.update.Version;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;
import com.minelin.cfb.xmpp.XMPPManager;

import java.util.Map;

public class MainActivity extends Activity {

	// 界面渲染完成的的标记
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	// 共享配置文件-是不是第一次打开的值
	public static final String PREFS_IS_FIRST_GUIDE = "perfs_is_first_guide";
	public static final String tag = MainActivity.class.getSimpleName();

	// 是不是第一次登陆 默认是false
	boolean isFirstIn = false;
	
	/**
	 * Route from the latest GetRouteSkip reply, also saved under ChooseWhichOne in the "sp"
	 * preferences.
	 */
	private String chooseProcess = null;
	Gson gson = new Gson();

	/** 返回无数据加载视图 */
	private View loadingView = null;
	
	// 在handler中获取消息，根据msg的名字更改界面
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// 接收消息后
		@Override
		public void handleMessage(Message msg) {
			// Both targets start the next screen and then finish this activity. The messages come
			// only from init, whose guard stops a second one while one is pending or once the
			// activity is finishing.
			switch (msg.what) {
			// 界面渲染完成的操作
			case GO_HOME:
				// 跳转主页面
				goHome();
				break;
			// 第一次，渲染完成后，去引导页面
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.setActivities!=null) {
			MyApplication.setActivities.add(this);
        }
		
		// Set before setContentView so the no-title light theme applies when the welcome layout is
		// inflated.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		this.setContentView(R.layout.welcome);
		
		loadingView = findViewById(R.id.loading_view);
		
		// Registered before the XMPP check so the login-success, version and route broadcasts it
		// leads to can be received.
		startReceiver();// 启动广播接收器
		
		//检查XMPP登录状态
		checkXMPPLoginStatus();
	}

	
	private void getRouteSkip() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				
				CommPacket mPacket = new CommPacket();
								
				Gson gson = new Gson();
				// The request body is Gson's JSON form of an empty string; the reply returns as
				// GetRouteSkip_back_action.
				String strComPacket = gson.toJson("");
				
				// 请求服务器	第一次 	GetRouteSkip 
				NotificationService.getmXMPPManager().requestServerData(
																		strComPacket,
																		"GetRouteSkip");

			}

			@Override
			public void preProccessFailed(int failType) {
				// 请求失败，给出提示
				switch (failType) {
				// 网络连接失败
				case 101:
					Toast.makeText(MainActivity.this,
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				// 登录失败
				case 102:
					Toast.makeText(MainActivity.this,
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}

		};
		// 不做任何处理
		mPreProccessListener.requestType = 0;
		
		NotificationService.preProccess(this, mPreProccessListener);
	}
	/**
	 * 检查XMPP登录状态
	 */
	private void checkXMPPLoginStatus() {
		// Both a non-null manager and authentication are required; otherwise the login path below
		// runs.
		if (NotificationService.getmXMPPManager()!=null
				&& NotificationService.getmXMPPManager().isAuthenticated()) {
			Log.i(tag, "executeFirstConnectXMPP...");
			//若XMPP已成功连接, 开启请求网络状态
			executeFirstConnectXMPP();
		}
		else {
			// This version check, together with the one sent on the login-success broadcast, is
			// where the two version replies of a cold start come from.
			Log.i(tag, "startNotificationService...");
			//检查com.sdy.cfb版本是否需要更新
			checkNewVersion();
			//启动通知服务, 内部登录XMPP
			startService(NotificationService.getIntent());
		}
	}
	/**
	 * 初始化请求
	 * 
	 */
	private void init() {
		// A cold start gets two version replies; only the first one navigates.
		if (isFinishing() || mHandler.hasMessages(GO_HOME) || mHandler.hasMessages(GO_GUIDE)) return;
		// 获取shared中IS_FIRST_IN的值
		isFirstIn = MSharePrefsUtils.getBooleanPrefs(
				MainActivity.PREFS_IS_FIRST_GUIDE, this, true);
		// 不是第一次打开，进入首页
		if (!isFirstIn) {
			// 1秒后去主页面
			mHandler.sendEmptyMessageDelayed(GO_HOME, 1000);
		} else {
			// 第一次打开，进入引导界面
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
		}
	}

	/**
	 * 首次连接XMPP之后的操作
	 */
	private void executeFirstConnectXMPP() {
		// Both callbacks are empty; whatever request type 6 triggers is left to
		// NotificationService.preProccess.
		PreProccessListener mPreProccessListener = new PreProccessListener(){
			@Override
			public void preProccessDone() {
			}
			@Override
			public void preProccessFailed(int failType) {
			}
		};
		//发送请求
		mPreProccessListener.requestType = 6;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	/**
	 * 检查com.sdy.cfb版本是否需要更新
	 */
	private void checkNewVersion() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// Sends "3" and the current XMPP token; the reply returns as
				// GET_VERSION_BACK_ACTION with a Version extra.
				NotificationService.getmXMPPManager().getVersion("3", XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// 请求失败，给出提示
				switch (failType) {
				// 网络连接失败
				case 101:
					Toast.makeText(MainActivity.this,
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				// 登录失败
				case 102:
					Toast.makeText(MainActivity.this,
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}

		};
		// 不做任何处理
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * 跳转到主页面
	 */
	private void goHome() {
				// Finishing after startActivity means the back key from the main screen does not
				// return to the splash.
				Intent intent = new Intent(MainActivity.this, MainSlidingActivity.class);
				startActivity(intent);
				finish();
	}

	/**
	 * 跳转到引导页面
	 */
	private void goGuide() {
		Intent guideIntent = new Intent(MainActivity.this, GuideActivity.class);
		startActivity(guideIntent);

		// 结束当前的activity
		MainActivity.this.finish();
	}

	@Override
	protected void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.i(tag, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy");
		// Unregistered before super.onDestroy so that no reply handler runs against a destroyed
		// activity.
		stopReceiver();// 停止广播接收器
		super.onDestroy();
	}

	private MyReceiver receiver = null;

	/**
	 * 开始广播接收器
	 */
	protected void startReceiver() {
		// Registers once for the three reply actions. On API 33 and up it is registered as not
		// exported, so only this app's broadcasts are delivered.
		if (receiver == null) {
			try{
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				localIntentFilter.addAction("com.minelin.cfb.GET_VERSION_BACK_ACTION");
				localIntentFilter.addAction("com.minelin.cfb.GetRouteSkip_back_action");   // 第一次GetRouteSkip
				receiver = new MyReceiver();
				if (Build.VERSION.SDK_INT >= 33) {
					this.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.registerReceiver(receiver, localIntentFilter);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止广播接收器
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				this.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 广播接收器，处理XMPP登录、版本检查和路由请求的结果
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {

		@SuppressLint("CommitPrefEdits")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception, such as malformed JSON or a null svcCont, is printed and the
			// broadcast is dropped.
			try {
				Log.i(tag, "onReceive = com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				// After a fresh login, the version check and the route request go out back to
				// back.
				if ("com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent.getAction())) {
					//com.minelin.cfb版本是否需要更新
					checkNewVersion();
					getRouteSkip();
				}
				else if ("com.minelin.cfb.GET_VERSION_BACK_ACTION".equals(intent.getAction())) {
					String code = intent
							.getStringExtra("ResultCode");
					if("1".equals(code)){// 请求成功
						Version appVersion = (Version) intent.getSerializableExtra("GET_VERSION_RESPONSE_MODEL");
						if (appVersion != null) {
							// A negative compareVersion result (local version name against the
							// server's verCode) takes the update branch. If ifUpdate is "1", only
							// checkUpdate runs and no navigation is scheduled. If the version is
							// equal or newer, or the update is optional, init schedules
							// navigation; when a second reply calls init, its guard skips it.
							if (AutoUpdate.compareVersion(AutoUpdate.getInstance().getVersionName(MainActivity.this), appVersion.getVerCode()) < 0) {
								// 版本号不相同，需要更新com.sdy.cfb
								if (appVersion.getIfUpdate().equals("1")) {
									// 强制更新
									AutoUpdate.getInstance().checkUpdate(MainActivity.this,appVersion);
								} else {
									AutoUpdate.getInstance().checkUpdate(MainActivity.this,appVersion);
									init();
								}
							} else {
								// com.minelin.cfb版本相同,不用更新,进入下一步
								init();
							}
						} 
					}
					else if("SERVER_RESPONSE_ERROR".equals(code)){
						Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}

				}
				else if ( "com.minelin.cfb.GetRouteSkip_back_action".equals(intent.getAction()) ) {
					String code = intent
							.getStringExtra("ResultCode");
					// A String extra is Serializable, so this null check passes whenever the bean
					// string is present.
					if("1".equals(code) && intent.getSerializableExtra("GetRouteSkip_bean")!=null ){
						
						String responseString = intent
								.getStringExtra("GetRouteSkip_bean");
						CommPacket mPacket = gson.fromJson(responseString,  // bean
								CommPacket.class);
						
						// svcCont is read as a string map and only "route" is kept; {"route":"A"}
						// stores "A".
						String ret_meg = (String) ((Map) gson.fromJson(mPacket.getSvcCont(),
	                            new TypeToken<Map<String, String>>() {}.getType())).get("route") ;
								
						chooseProcess = ret_meg ;
						
						SharedPreferences.Editor editor =  getSharedPreferences("sp", Context.MODE_PRIVATE).edit() ;
						editor.putString("ChooseWhichOne", chooseProcess);
						// commit writes synchronously, so the value is on disk before this handler
						// returns.
						editor.commit();
						
						Log.d(tag, "-----------------------------------华丽分割线-----------------------------------"+ret_meg) ;
						
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
