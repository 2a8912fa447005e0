package com.minelin.cfb.activity;

import android.os.Bundle;

import com.minelin.cfb.R;

/**
 * 功能介绍: a plain text page opened from AboutUsFragment. No extras, no requests.
 */
public class AboutFunctionActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_function);
		getSupportActionBar().setTitle("功能介绍");
	}
}
