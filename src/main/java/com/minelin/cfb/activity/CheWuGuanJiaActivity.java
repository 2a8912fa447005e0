/*
 * Shows one promotional image and a call button. On create it deletes old files from the app cache
 * directory, registers a receiver for the "Activitylist" reply, and requests the list through
 * NotificationService.preProccess. When a reply arrives, the first ActivityBean of type "1"
 * supplies an image URL that ImageLoader shows in imageView. Tapping the title and pressing back
 * both finish with the same slide animation, and onDestroy unregisters the receiver.
 */
package com.minelin.cfb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.honor.cy.bean.ActivityBean;
import cn.com.honor.cy.bean.Feedback;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;
import com.minelin.cfb.xmpp.NotificationService;
import com.minelin.cfb.xmpp.PreProccessListener;

import java.io.File;
import java.util.List;

public class CheWuGuanJiaActivity extends SherlockActivity {
	public static final String tag = CheWuGuanJiaActivity.class.getSimpleName();
	
	private View loadingView;
	private ImageView imageView;
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
		setContentView(R.layout.chewuguanjia);
		// The current time is passed as the cutoff, so every cache entry last modified before this
		// moment is deleted.
		clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
		startReceiver();
		findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.translate_from_right_to_left_a, R.anim.translate_from_right_to_left_b);
			}

		});
		findViewById(R.id.mbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.callPhoneNumber(CheWuGuanJiaActivity.this, "4000000000");
			}

		});
		
		loadingView = findViewById(R.id.loading_view);
		imageView = (ImageView) findViewById(R.id.image_view);		
		MTool.closeKeyboard(this, imageView.getWindowToken());
		// The receiver is already registered at this point, so the reply cannot arrive before it
		// is listening.
		requestADImages();
	}
	
	/**
	 * Sends a Feedback with status "0" and type "1", serialized by Gson, under the name
	 * "Activitylist". An exception while building or sending is only logged, and the loading view
	 * then stays visible.
	 */
	private void requestADImages() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				try {
					Feedback model = new Feedback();
					model.setStatus("0");
					model.setType("1");					
					String json = new Gson().toJson(model);
					NotificationService.getmXMPPManager().requestServerData(json,"Activitylist");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case 101:
					Toast.makeText(getApplicationContext(),  R.string.network_conn_failed,Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(getApplicationContext(),  R.string.xmpp_login_failed,Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0; 
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back press is handled; repeats from a held key fall through to the
		// default handling. Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.translate_from_right_to_left_a, R.anim.translate_from_right_to_left_b);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * The null check keeps repeated calls from registering the receiver twice.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter localIntentFilter = new IntentFilter("com.minelin.cfb.Activitylist_BACK_ACTION");
				receiver = new MyReceiver();
				registerReceiver(receiver, localIntentFilter);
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
				String ResultCode;
				if ("com.minelin.cfb.Activitylist_BACK_ACTION".equals(intent.getAction())) {
					ResultCode = intent.getStringExtra("ResultCode");// 错误代码
					// Only the first list entry is used, and only when its type is "1"; an empty
					// image URL leaves the view unchanged.
					if ("1".equals(ResultCode) && intent.getSerializableExtra("Activitylist_RESPONSE_MODEL") != null) {
						List<ActivityBean> models = (List<ActivityBean>) intent.getSerializableExtra("Activitylist_RESPONSE_MODEL");
						if (models != null && models.size() > 0 && "1".equals(models.get(0).getType())) {
							try {
								if (!TextUtils.isEmpty(models.get(0).getImage())) {
									ImageLoader.getInstance().displayImage(models.get(0).getImage(), imageView);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}					
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(ResultCode)) {
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}	
					// The loading view is hidden for every result of this action, including
					// success, server error and other codes.
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the number of entries deleted, or 0 for a null or non-directory argument. numDays is
	 * compared directly with lastModified in milliseconds, so it works as a cutoff timestamp.
	 * Subdirectories are cleared before their own age check, because File.delete succeeds on a
	 * directory only when it is empty. An exception stops the scan, but the count so far is still
	 * returned.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}	
	
}
