/*
 * Lets a ListView inside a scrolling parent take the full height of its content by replacing the
 * height spec it is measured with.
 */
package com.minelin.cfb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all of its rows, for use inside a ScrollView, where a plain ListView
 * would show only one row.
 */
public class MListView extends ListView {

	public MListView(Context context) {
		super(context);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes the list as tall as all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through unchanged; only the height limit is lifted.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
