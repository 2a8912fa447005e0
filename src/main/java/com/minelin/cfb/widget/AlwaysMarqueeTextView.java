/*
 * Makes a TextView scroll its single line endlessly whether or not it has focus. Both constructors
 * call init to set the marquee style, isFocused keeps the marquee running, and startScroll
 * restarts it on demand.
 */
package com.minelin.cfb.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView that scrolls its text (marquee) even when it does not have the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	/** Reports focus always, because TextView runs the marquee only for a focused view. */
	@Override
	public boolean isFocused() {
		return true;
	}

	/** (Re)starts the marquee, e.g. right after setText. */
	public void startScroll() {
		// Selection changes start or stop the marquee, so toggling it restarts the scroll.
		setSelected(false);
		setSelected(true);
	}
}
