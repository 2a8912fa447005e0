// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), not the library.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A left side menu: a ViewGroup holding a behind view (the menu) under an above view (the
 * content). showMenu() slides the content to the right, leaving BEHIND_OFFSET_DP of it in sight
 * and revealing the menu; showContent() slides it back; toggle() switches. While the menu shows,
 * a tap on the visible strip of content closes it. There are no drag gestures, so the touch mode
 * and the ignored views are only recorded.
 */
public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private static final int BEHIND_OFFSET_DP = 60;
	private static final long SLIDE_MS = 250;

	private View menu;
	private View content;
	private boolean menuShowing;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Sets the behind (menu) view. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		if (view != null) {
			addView(view, 0);
			view.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		}
	}

	/** Sets the above (content) view. */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		if (view != null) {
			addView(view);
			view.setTranslationX(menuShowing ? menuWidth() : 0);
		}
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void addIgnoredView(View view) {
		if (view != null && !ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	public void removeIgnoredView(View view) {
		ignoredViews.remove(view);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Slides the content aside to reveal the menu. The open listener is told at once. */
	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(VISIBLE);
		}
		slideTo(menuWidth(), null);
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	/** Slides the content back over the menu. The close listener is told at once. */
	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		slideTo(0, new Runnable() {
			@Override
			public void run() {
				if (!menuShowing && menu != null) {
					menu.setVisibility(INVISIBLE);
				}
			}
		});
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slideTo(int x, Runnable end) {
		if (content == null) {
			if (end != null) {
				end.run();
			}
			return;
		}
		content.animate().cancel();
		if (getWidth() == 0 || !isAttachedToWindow()) {
			// Not laid out yet: onLayout puts the content in place.
			content.setTranslationX(x);
			if (end != null) {
				end.run();
			}
			return;
		}
		content.animate().translationX(x).setDuration(SLIDE_MS).withEndAction(end);
	}

	private int menuWidth() {
		int offset = (int) (BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density + 0.5f);
		return Math.max(0, getWidth() - offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int offset = (int) (BEHIND_OFFSET_DP * getResources().getDisplayMetrics().density + 0.5f);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - offset),
					MeasureSpec.EXACTLY), heightSpec);
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), height);
		}
		if (content != null) {
			content.layout(0, 0, r - l, height);
			if (changed) {
				content.animate().cancel();
				content.setTranslationX(menuShowing ? menuWidth() : 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() >= menuWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= menuWidth()) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

}
