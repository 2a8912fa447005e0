/*
 * Adds pull-to-refresh to a ListView by inserting a built-in header that its top padding slides
 * above the list or into view. onTouchEvent drives a small state machine of DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING: it moves the header with the finger and calls the listener on
 * release. updateHeader and updateText keep the header's position, spinner and text in step with
 * the state. Touch tracking is skipped while no listener is set or a refresh is running, and every
 * event still reaches ListView's own scrolling.
 */
package com.minelin.cfb.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh. A header row (list position 0) is hidden above the list;
 * pulling the list down from its top reveals it, and releasing it once fully shown calls
 * {@link OnRefreshListener#onRefresh()}. The header stays shown until {@link #onRefreshComplete()}.
 */
public class PullDownRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** Finger travel per pixel of header shown. */
	private static final int RATIO = 2;

	private OnRefreshListener onRefreshListener;
	private LinearLayout headView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private float startY;

	public PullDownRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 12 density-independent pixels converted to pixels. This is used for the gap before the
		// text and for the header's top and bottom padding.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar);
		tipsTextView = new TextView(context);
		tipsTextView.setPadding(pad, 0, 0, 0);
		tipsTextView.setTextColor(0xFF666666);
		tipsTextView.setText("下拉刷新");
		headView.addView(tipsTextView);

		headView.setPadding(0, pad, 0, pad);
		// The header is measured by hand with UNSPECIFIED specs because it is not laid out yet.
		// Its height decides how far it is pushed up and how far the finger must pull.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the full height hides the header above the list.
		setHeadTop(-headHeight);
		// The header is added as a non-selectable header with no data, so it takes list position
		// 0, and getFirstVisiblePosition() == 0 means the list is scrolled to its top.
		addHeaderView(headView, null, false);
		updateHeader();
	}

	/**
	 * Touch tracking stays off until a listener is set.
	 */
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		// Returns to DONE and hides the header, after which a new pull can start another refresh.
		state = DONE;
		updateHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null && state != REFRESHING) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Measurement starts at once only if the gesture begins with the list at its top;
				// otherwise the move case may start it later.
				recording = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					// The list reached its top during this gesture: start measuring from here.
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// For example, a 200 px drag with RATIO 2 gives an offset of 100. With a
					// header height of 80 that passes the height, so the state becomes
					// RELEASE_TO_REFRESH and the header's top moves to 20.
					int offset = (int) (ev.getY() - startY) / RATIO;
					if (offset > 0) {
						state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						setHeadTop(offset - headHeight);
					} else {
						// Dragging back to or above the start point resets the state to DONE and
						// hides the header.
						state = DONE;
						setHeadTop(-headHeight);
					}
					updateText();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like release, so an interrupted gesture that had pulled far
				// enough still starts a refresh.
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					// The state becomes REFRESHING before the callback, so touches are ignored
					// until onRefreshComplete.
					state = REFRESHING;
					updateHeader();
					onRefreshListener.onRefresh();
				} else {
					state = DONE;
					updateHeader();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadTop(int top) {
		// The bottom padding keeps the value set in init, and the top is offset by it. So a top of
		// 0 shows the header at its natural size, and a top of -headHeight hides it fully.
		int pad = headView.getPaddingBottom();
		headView.setPadding(0, top + pad, 0, pad);
	}

	/** Places the header for the current state and sets its texts. */
	private void updateHeader() {
		setHeadTop(state == REFRESHING ? 0 : -headHeight);
		updateText();
	}

	private void updateText() {
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			tipsTextView.setText("正在刷新...");
		} else if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText("松开刷新");
		} else {
			tipsTextView.setText("下拉刷新");
		}
	}
}
