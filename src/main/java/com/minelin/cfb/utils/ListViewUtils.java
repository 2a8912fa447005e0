/*
 * Computes how tall a PullToRefreshListView's inner list would be with every row shown. Measuring
 * views has to happen on the main thread, so the public method measures directly there, and from
 * any other thread it posts a FutureTask to the main looper and blocks up to five seconds for the
 * result. Whenever measuring cannot finish, the height in the view's current layout params is
 * returned instead.
 */
package com.minelin.cfb.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 计算列表全部展开时的高度
 */
public class ListViewUtils {

	private static final long WAIT_SECONDS = 5;

	/**
	 * 计算列表所有子项加分隔线的总高度，只测量，不修改列表的布局参数（由调用方设置）。
	 * 可以在后台线程调用：测量会转到主线程进行，这里等待结果。
	 * @param pullToRefreshListView
	 * @return 新的高度；无法测量时返回列表当前布局参数中的高度
	 */
	public int setListViewHeightBasedOnChildren(final PullToRefreshListView pullToRefreshListView) {
		if (pullToRefreshListView == null) {
			// WRAP_CONTENT is a negative layout constant, not a pixel height, so callers must
			// expect it.
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Measuring inline avoids posting to the main looper and then blocking the main thread
			// on it, a wait that could only end by timing out.
			return measure(pullToRefreshListView);
		}
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() {
				return measure(pullToRefreshListView);
			}
		});
		new Handler(Looper.getMainLooper()).post(task);
		try {
			// On timeout, interruption or a measuring exception the fallback height is used; a
			// timed-out task still runs later on the main thread, but its result is dropped.
			return task.get(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			return currentHeight(pullToRefreshListView);
		}
	}

	private int measure(PullToRefreshListView pullToRefreshListView) {
		try {
			ListView listView = pullToRefreshListView.getRefreshableView();
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return currentHeight(pullToRefreshListView);
			}
			// Horizontal padding is taken off the width, e.g. a 720 px list with 16 px padding on
			// each side gives 688.
			int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
			// Items are measured at the list's width when it is known, so wrapped text gets its
			// real height.
			int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			// Leaving the height unconstrained lets each row report its full natural height.
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int count = listAdapter.getCount();
			int totalHeight = 0;
			for (int i = 0; i < count; i++) {
				// No recycled view is passed, so every row is inflated anew just for measuring.
				View listItem = listAdapter.getView(i, null, listView);
				if (listItem == null) {
					continue;
				}
				if (listItem.getLayoutParams() == null) {
					// A row with no layout params is given match-parent width and wrap-content
					// height before it is measured.
					listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				listItem.measure(widthSpec, heightSpec);
				totalHeight += listItem.getMeasuredHeight();
			}
			if (count > 1) {
				// count rows have count − 1 gaps, so 4 rows with 2 px dividers add 6 px.
				totalHeight += listView.getDividerHeight() * (count - 1);
			}
			// Vertical padding is added once, e.g. rows 3 × 100, dividers 2 × 1 and padding 8 + 8
			// give 318.
			return totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
		} catch (Exception e) {
			e.printStackTrace();
			return currentHeight(pullToRefreshListView);
		}
	}

	private int currentHeight(PullToRefreshListView pullToRefreshListView) {
		ViewGroup.LayoutParams params = pullToRefreshListView.getLayoutParams();
		// The params may hold MATCH_PARENT or WRAP_CONTENT instead of a pixel height.
		return params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

}
