/*
 * Shows a notice that can only be left through its confirm button. Pressing it sets
 * MyApplication.HOME_LEFT_FLAG to 2, brings MainSlidingActivity to the front and finishes this
 * screen.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.minelin.cfb.R;

public class AlertConflictActivity extends Activity {
	private View confirmView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_conflict_activity);
		confirmView=findViewById(R.id.button_confirm);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.HOME_LEFT_FLAG=2;
				Intent intent=new Intent(AlertConflictActivity.this, MainSlidingActivity.class);
				// CLEAR_TOP with SINGLE_TOP removes activities above an existing
				// MainSlidingActivity and reuses that instance instead of creating a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				AlertConflictActivity.this.startActivity(intent);
				AlertConflictActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽后退键
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
