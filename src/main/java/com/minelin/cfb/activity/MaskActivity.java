/*
 * Semi-transparent full-screen overlay with two buttons. One records prefs_is_first_rigister as
 * false and closes the overlay; the other opens the QR scanner while the overlay stays underneath.
 * The first back press is swallowed, so the back key alone does not close it.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradadex.activity.CaptureActivity;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MSharePrefsUtils;

public class MaskActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static MaskActivity ms;
	RelativeLayout mask_layout;
	Button bt_jump, bt_sweep;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mask);
		ms = this;
		// 灰质渐变布局
		mask_layout = (RelativeLayout) findViewById(R.id.mask_layout);
		// Alpha 200 out of 255 leaves the background drawable about 78% opaque.
		mask_layout.getBackground().setAlpha(200);

		bt_jump = (Button) findViewById(R.id.bt_jump);
		bt_sweep = (Button) findViewById(R.id.bt_sweep);
		bt_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 不是第一次登陆
				MSharePrefsUtils
						.storePrefs(
								"prefs_is_first_rigister",
								Boolean.valueOf(false), MaskActivity.this);
				finish();
			}
		});

		bt_sweep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 启动二维码扫描模块 */
				intent = new Intent(MaskActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling for the initial
		// press; repeated or other keys fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
