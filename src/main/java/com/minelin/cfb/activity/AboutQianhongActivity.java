package com.minelin.cfb.activity;

import android.os.Bundle;

import com.minelin.cfb.R;

/**
 * 关于我们: a plain text page opened from AboutUsFragment. No extras, no requests.
 */
public class AboutQianhongActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_qianhong);
		getSupportActionBar().setTitle("关于我们");
	}
}
