/*
 * Shows one complaint record as title, time, content and reply text, read from an OrderBean passed
 * in the "intent_obj" extra. onCreate binds the views after setContentView and then fills them
 * through setDtailInfo. When the bean is missing or has an empty order id, it shows a toast and
 * finishes instead.
 */
package com.minelin.cfb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.honor.cy.bean.OrderBean;

import com.actionbarsherlock.view.MenuItem;
import com.minelin.cfb.R;
import com.minelin.cfb.utils.MTool;

public class UserComplaintDetialsActivity extends BaseFlingRightActivity {
	OrderBean intentOrderBean;
	private TextView timeTextView;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView repleyTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("投诉详情");
		setContentView(R.layout.user_complaint_details);
		// Must follow setContentView, since findViewById returns null before the layout is set,
		// and setDtailInfo and onPause both use these views.
		bindViews();
		intentOrderBean = (OrderBean) getIntent().getSerializableExtra(
				"intent_obj");
		if (intentOrderBean == null
				|| TextUtils.isEmpty(intentOrderBean.getOrderId())) {
			toastShort("暂无详情");
			finish();
		} else {
			setDtailInfo(intentOrderBean);
		}
	}

	private void bindViews() {
		titleTextView = (TextView) findViewById(R.id.tsbt);
		timeTextView = (TextView) findViewById(R.id.time);
		contentTextView = (TextView) findViewById(R.id.neirong);
		repleyTextView = (TextView) findViewById(R.id.repley);
	}

	/**
	 * Each field falls back to fixed placeholder text when empty; the time row is hidden instead,
	 * so its placeholder is never seen.
	 */
	private void setDtailInfo(OrderBean mOrderBean) {
		try {
			if (mOrderBean != null) {
				if (!TextUtils.isEmpty(mOrderBean.getTitle())) {
					titleTextView.setText(mOrderBean.getTitle());
				} else {
					titleTextView.setText("无标题");
				}
				if (!TextUtils.isEmpty(mOrderBean.getContent())) {
					contentTextView.setText(mOrderBean.getContent());
				} else {
					contentTextView.setText("无内容");
				}
				if (!TextUtils.isEmpty(mOrderBean.getTsTime())) {
					timeTextView.setText(mOrderBean.getTsTime());
				} else {
					timeTextView.setText("投诉时间");
					timeTextView.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(mOrderBean.getReplyReason())) {
					repleyTextView.setText(mOrderBean.getReplyReason());
				} else {
					repleyTextView.setText("暂无回复");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Uses the title view's window token to close the keyboard; that view is bound in onCreate
		// before any early finish, so the reference is already set here.
		MTool.closeKeyboard(this, titleTextView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			int repeatCount = event.getRepeatCount();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is left to the base class.
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}
}
