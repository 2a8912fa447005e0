/*
 * Runs a three-page swipe guide. A ViewPager is fed by an inner adapter that builds one centred
 * TextView per PAGES row. A page listener keeps the "n/total" indicator and the start button in
 * step, and two buttons both end in goHome. goHome writes the seen flag first, then starts
 * MainSlidingActivity and finishes, which leaves the guide off the back stack.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelin.cfb.R;
import com.minelin.cfb.utils.MSharePrefsUtils;

/**
 * 引导页面. Shown by MainActivity.goGuide while MainActivity.PREFS_IS_FIRST_GUIDE is true (its
 * default). Leaving it through "立即体验" or "跳过" stores that flag as false, so the next start
 * goes straight home, and then opens MainSlidingActivity the way MainActivity.goHome does.
 * The Back key just closes the guide without storing anything, so it shows again next time.
 */
public class GuideActivity extends Activity {

	public static final String tag = GuideActivity.class.getSimpleName();

	/** Title and text of each guide page. */
	private static final String[][] PAGES = {
			{ "附近商家", "定位您所在的位置，查看附近的汽车服务商家" },
			{ "商品与服务", "在线购买商品、预约服务，订单随时查看" },
			{ "车务管家", "管理您的车辆与证件，查询违章信息" } };

	private ViewPager viewPager;
	private View startView;
	private TextView indicatorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the app-wide MyApplication.setActivities only when that set already
		// exists.
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.add(this);
		}
		// Same window style as the welcome screen that opens this one.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.guide);

		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		startView = findViewById(R.id.guide_start);
		indicatorView = (TextView) findViewById(R.id.guide_indicator);

		viewPager.setAdapter(new GuidePagerAdapter());
		// onPageSelected fires only when the page changes, so the first page is set up by the
		// explicit showPage(0) below.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);

		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	/** The start button appears on the last page only. */
	private void showPage(int position) {
		// With three pages, position 2 shows "3/3" and makes the start button visible; positions 0
		// and 1 hide it with GONE, so it takes no space.
		indicatorView.setText((position + 1) + "/" + PAGES.length);
		startView.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 跳转到主页面: marks the guide as seen, then the same navigation as MainActivity.goHome.
	 */
	private void goHome() {
		MSharePrefsUtils.storePrefs(MainActivity.PREFS_IS_FIRST_GUIDE, false, this);
		Intent intent = new Intent(GuideActivity.this, MainSlidingActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Pages are plain TextViews built on demand. instantiateItem returns the view itself as the
	 * page key, which is why isViewFromObject compares by identity and destroyItem can cast the
	 * key back to a View.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(GuideActivity.this);
			page.setGravity(Gravity.CENTER);
			// Fixed look: 40 px padding left and right, 18 sp text and opaque dark grey text
			// colour.
			page.setPadding(40, 0, 40, 0);
			page.setTextSize(18);
			page.setTextColor(0xff333333);
			page.setText(PAGES[position][0] + "\n\n" + PAGES[position][1]);
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
