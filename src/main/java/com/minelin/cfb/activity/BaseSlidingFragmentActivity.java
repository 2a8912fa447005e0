/*
 * The SlidingMenu is created lazily by getSlidingMenu and placed as the real window content
 * exactly once by attachSlidingMenu. That happens at whichever comes first: a setContentView or
 * setBehindContentView call, or onPostCreate. Each instance adds itself to
 * MyApplication.setActivities in onCreate and removes itself in onDestroy, and exitApp walks that
 * list to close the app. The exit window is timed with a main-looper Handler running mResetExit.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Glue between the SlidingMenu and ActionBarSherlock: an activity whose window content is a
 * SlidingMenu. setContentView(...) becomes the menu's above (content) view and
 * setBehindContentView(...) its behind (menu) view, so both are found by findViewById and can host
 * fragments. The menu sits in the content area below the action bar. Back pressed twice within
 * EXIT_WINDOW_MS closes the app (exitApp()).
 */
public class BaseSlidingFragmentActivity extends SherlockFragmentActivity {

	private static final long EXIT_WINDOW_MS = 2000;

	private final int mTitleRes;
	private SlidingMenu mSlidingMenu;
	/**
	 * Guards attachSlidingMenu so super.setContentView runs only once; later content or menu
	 * changes go to the SlidingMenu itself.
	 */
	private boolean mAttached;
	private boolean mSlidingActionBarEnabled = true;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mResetExit = new Runnable() {
		@Override
		public void run() {
			isExitApp = false;
		}
	};

	/** True from the first Back press of exitApp() until EXIT_WINDOW_MS later, or once exiting. */
	protected boolean isExitApp = false;

	/**
	 * A titleRes of 0 leaves the window title unchanged in onCreate.
	 */
	public BaseSlidingFragmentActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creating the menu here lets a subclass configure it right after super.onCreate.
		getSlidingMenu();
		if (mTitleRes != 0) {
			setTitle(mTitleRes);
		}
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.add(this);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Attaching before super.onPostCreate covers activities that never set content or a menu,
		// so the window always holds the SlidingMenu.
		attachSlidingMenu();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending reset stops the handler from holding this activity after it is
		// destroyed.
		mHandler.removeCallbacks(mResetExit);
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.remove(this);
		}
		super.onDestroy();
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The menu is passed only as the inflation parent; attachToRoot false keeps the view from
		// being added, and the next overload replaces its params with MATCH_PARENT.
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
		attachSlidingMenu();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		attachSlidingMenu();
	}

	/**
	 * Whether the action bar should slide with the content. The stand-in keeps the menu below the
	 * action bar in every case (the behaviour of false, which is what the app asks for); the value
	 * is only recorded.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	/**
	 * Back-to-exit: the first call toasts "再按一次退出程序" and sets isExitApp for EXIT_WINDOW_MS;
	 * a second call inside that window finishes every activity in MyApplication.setActivities and
	 * this one (isExitApp stays true, so the caller consumes the key).
	 */
	public void exitApp() {
		if (!isExitApp) {
			isExitApp = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Any earlier reset is removed so that only one is pending, timed from this press.
			mHandler.removeCallbacks(mResetExit);
			mHandler.postDelayed(mResetExit, EXIT_WINDOW_MS);
			return;
		}
		mHandler.removeCallbacks(mResetExit);
		if (MyApplication.setActivities != null) {
			// Iterates over a copy so setActivities can change while activities finish; this
			// activity is skipped here and finished last.
			for (Activity activity : new ArrayList<Activity>(MyApplication.setActivities)) {
				if (activity != null && activity != this) {
					activity.finish();
				}
			}
			// Cleared so the list holds no finished activities; each later onDestroy remove then
			// finds nothing to remove.
			MyApplication.setActivities.clear();
		}
		finish();
	}

	private void attachSlidingMenu() {
		if (!mAttached) {
			mAttached = true;
			// Calling super.setContentView bypasses this class's overrides, which would otherwise
			// try to put the menu inside itself.
			super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

}
