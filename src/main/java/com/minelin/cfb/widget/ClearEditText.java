/*
 * Adds a tap-to-clear icon to an EditText through the right compound drawable slot. init picks and
 * sizes the icon and adds a TextWatcher that puts the icon into that slot or takes it out as the
 * text turns non-empty or empty. onTouchEvent clears the text when a tap ends over the slot.
 */
package com.minelin.cfb.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end. The icon is shown while there is text, and
 * tapping it empties the field.
 */
public class ClearEditText extends EditText {

	/** The clear icon: the right drawable from the layout, or the system clear icon. */
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 is the right drawable. It is captured here, before setClearIconVisible can set
		// that slot to null.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// Sized to the text, because the menu icon is much taller than one line.
			int size = Math.round(getTextSize() * 1.5f);
			// With a text size of 32 px, for example, the icon becomes 48 × 48 px.
			mClearDrawable.setBounds(0, 0, size, size);
		} else if (mClearDrawable.getBounds().isEmpty()) {
			// A drawable with empty bounds would draw nothing, so it gets its intrinsic size.
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Sets the icon for text given in the layout, because the watcher sees only later changes.
		setClearIconVisible(length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that ends on the icon clears the text. The icon area is the right padding, which
		// includes the drawable.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			// Clearing fires the watcher, which hides the icon. The event still goes on to super,
			// so the usual touch handling continues.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
