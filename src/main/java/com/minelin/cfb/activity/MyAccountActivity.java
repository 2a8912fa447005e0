/*
 * Shows the logged-in member's username, password and mobile from the application's cached login
 * result, and links to the change-password and change-phone screens. Logout runs in two steps: the
 * button shows the loading view, stores false under prefs_is_auto_login and asks the XMPP manager
 * to log out. The outcome arrives as a broadcast that MyReceiver handles by hiding the loading
 * view and returning to MainSlidingActivity. The receiver is registered in onCreate and
 * unregistered in onDestroy, and it also caches server addresses from config results.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.ConfigBean;

import com.minelin.cfb.R;
import com.minelin.cfb.utils.MSharePrefsUtils;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.util.TagUtil;

import java.util.List;

public class MyAccountActivity extends BaseFlingRightActivity{
	public static final String tag = MyAccountActivity.class.getSimpleName();
	private TextView nickname, mobile, score, username, password,
			change,changemobile,changepassword;
	Button code;
	Button logout;
	private MyReceiver receiver = null;
	/**
	 * Time in milliseconds of the last accepted logout click; it starts at 0, so the first click
	 * always passes the check.
	 */
	private long lastClickTime;
	MainSlidingActivity mActivity;
	private View loadingView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_new);
		getSupportActionBar().setTitle("用户基本信息");  
		getSupportActionBar().setDisplayShowCustomEnabled(false); 
		
		mActivity = new MainSlidingActivity();
		// Must run before setBaseinfo and bindListener, which dereference the view fields it
		// fills.
		bindViews();
 		setBaseinfo();
		bindListener();
		
  		startReceiver();

	}
    
    @Override  
    public void onResume() {  
        Log.i(tag, "onResume");   
  		// Relies on bindViews having found loading_view, since its window token is needed to close
  		// the keyboard.
  		MTool.closeKeyboard(this,  
				loadingView.getWindowToken()); 
        super.onResume();  
      
    }  
    private void bindViews() {  
    	loadingView = findViewById(R.id.loading_view);
    	username = (TextView) findViewById(R.id.username);
    	password = (TextView) findViewById(R.id.password);
    	mobile = (TextView) findViewById(R.id.mobile);
    	changepassword = (TextView) findViewById(R.id.changePassword); 
    	changemobile = (TextView) findViewById(R.id.changeMobile); 
    	logout =  (Button) findViewById(R.id.register);
    }  
    private void setBaseinfo() {
    	// Any exception in the getter chain, such as a missing member result, is only printed, so
    	// the fields keep their layout text; when not logged in, all three are cleared.
    	if(MyApplication.getInstance().isLoginSuccess()){ 
    		try {
    			username.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());
    			password.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getPassword());
    			mobile.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}else{
    		username.setText(""); 
    		password.setText(""); 
    		mobile.setText(""); 
    	}
    	
    }
    private void bindListener() { 
    	changepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(MyAccountActivity.this,
						ChangePasswordActivity.class);
				// Request codes 1007 and 1008 tell the two child screens apart.
				startActivityForResult(intent, 1007); 
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			}
		});
    	changemobile.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(MyAccountActivity.this,
						ChangePoneNumberActivity.class);
				startActivityForResult(intent, 1008); 
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
				
			}
		});
    	
    	logout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// Repeated taps within 2.5 seconds are dropped so that only one logout request is
				// sent.
				if(isFastDoubleClick()){  
				   return;  
				}
				try {
					// Logout proceeds only if the cached username matches the XMPP manager's
					// username; a null anywhere in either chain throws and shows the same un_login
					// toast from the catch block.
					if(MyApplication.getInstance().isLoginSuccess()&&MyApplication.getInstance().getCacheBean().getLoginResult().
							getMemberResult().getUsername().equals(NotificationService.getmXMPPManager().getUsername())){
						if(loadingView != null){
		    				loadingView.setVisibility(View.VISIBLE);
		    			}  
						MSharePrefsUtils.storePrefs(
				    			"prefs_is_auto_login", false, MyAccountActivity.this); 
						NotificationService.getmXMPPManager().logouCurrentAccount(true); 
					}else {
						Toast.makeText(getApplicationContext(),
								R.string.un_login, 0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							R.string.un_login, 0).show();
				}
				
			}
		});
    }
	/**
	 * Example: with the last accepted click at 10000 ms, a click at 12000 gives 2000 < 2500 and is
	 * ignored without updating lastClickTime; a click at 12600 gives 2600, is accepted and sets
	 * lastClickTime to 12600.
	 */
	private boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    if ( time - lastClickTime < 2500) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}

    private void switchFragment(Fragment fragment) {

    }

	@Override
    public void onPause() { 
		Log.i(tag, "onPause");
		MTool.closeKeyboard(this,  
				loadingView.getWindowToken()); 
        super.onPause(); 
    } 
    @Override  
    public void onDestroy() { 
    	Log.i(tag, "onDestroy...");
    	stopReceiver(); 
        super.onDestroy();  
    }  
   
	 
	protected void startReceiver() {
		// The null guard prevents a second registration, and only senders holding
		// TagUtil.REPLY_BROADCAST_PERMISSION can reach this receiver; if registration throws, the
		// field is already set, so stopReceiver's unregister failure is caught as well.
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						"com.minelin.cfb.GET_CONFIG_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.GET_PHOTO_BACK_ACTION");
				localIntentFilter
						.addAction("com.minelin.cfb.logoutThenLoginSuccess.back.action");
				receiver = new MyReceiver();

				registerReceiver(receiver, localIntentFilter, TagUtil.REPLY_BROADCAST_PERMISSION, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minelin.cfb.GET_CONFIG_BACK_ACTION"
						.equals(intent.getAction())) {
					if(loadingView != null){
	    				loadingView.setVisibility(View.GONE);
	    			}  
					String resultcode = intent.getStringExtra("ResultCode");
	
					// ResultCode "1" is the success path; "SERVER_RESPONSE_ERROR" shows an error
					// toast, and any other code only hides the loading view.
					if ("1".equals(resultcode)) {
						@SuppressWarnings("unchecked")
						List<ConfigBean> listConfigBeans = (List<ConfigBean>) intent
								.getSerializableExtra("GET_CONFIG_RESPONSE_MODEL");
	
						if (listConfigBeans != null && listConfigBeans.size() > 0) {
	
							// With a one-element list, the size check passes but get(1) throws, so
							// PIC_BASE_URL is set while UPLOAD_URL and the cached list stay
							// unchanged.
							try {
								// 缓存,第一个为image，第二个为sync，请注意顺序。
								TagUtil.PIC_BASE_URL = listConfigBeans.get(0)
										.getServerAddr();
								TagUtil.UPLOAD_URL = listConfigBeans.get(1)
										.getServerAddr();
								MyApplication.getInstance().getCacheBean()
										.setListConfigBeans(listConfigBeans);
	
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						} else {
			  				Toast.makeText(getApplicationContext(), "未知服务地址",
			  						Toast.LENGTH_SHORT).show();
	
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(resultcode)) { 
						if(loadingView != null){
	        				loadingView.setVisibility(View.GONE);
	        			}  
						Toast.makeText(MyAccountActivity.this, getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
		
				}
				}
             	 
				// Checked with a separate if rather than else, so each intent is matched against
				// both actions.
				if ("com.minelin.cfb.logoutThenLoginSuccess.back.action"
						.equals(intent.getAction())) {
					try {
						if(loadingView != null){
		    				loadingView.setVisibility(View.GONE);
		    			}  
						Intent main_intent = new Intent(MyAccountActivity.this,
									MainSlidingActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainSlidingActivity to
							// the front and finishes the activities above it, including this one,
							// so the user lands on the main screen after logout.
							main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(main_intent);
								Toast.makeText(MyAccountActivity.this,
										"退出成功", Toast.LENGTH_SHORT).show();
				 		overridePendingTransition(R.anim.translate_from_right_to_left_a, R.anim.translate_from_right_to_left_b);

						} catch (Exception e) {
							e.printStackTrace();
						}
						}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    }

     
}
