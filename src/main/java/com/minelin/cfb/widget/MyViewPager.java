/*
 * Sees each touch event before the pager does and classifies each drag once. ACTION_DOWN records
 * the start x and re-arms the report. The first move past the touch slop reports whether the drag
 * is a right swipe on page 0. Every event is still passed on, so paging works as usual.
 */
package com.minelin.cfb.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that tells a listener, once per horizontal drag, whether the drag asks for the side
 * menu: a swipe to the right on the first page, where the pager itself cannot move.
 */
public class MyViewPager extends ViewPager {

	/** Told once per horizontal drag; isMenu is true for a right swipe on the first page. */
	public interface OnShowMenu {
		void onShow(boolean isMenu);
	}

	private OnShowMenu onShowMenu;
	private final int touchSlop;
	private float downX;
	private boolean reported;

	public MyViewPager(Context context) {
		super(context);
		// The slop is in pixels scaled to the device density. Moves shorter than it do not count
		// as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnShowMenuListerner(OnShowMenu onShowMenu) {
		this.onShowMenu = onShowMenu;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking drops the pointer-index bits, so secondary-pointer actions fall through to
		// default.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			reported = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!reported && onShowMenu != null && Math.abs(dx) > touchSlop) {
				reported = true;
				// Example with a 16 px slop on page 0: a move of +30 px reports true, and a move
				// of -30 px reports false, as does any move on page 1.
				onShowMenu.onShow(getCurrentItem() == 0 && dx > 0);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
