/*
 * Closes the screen with a right-to-left slide animation in three cases: the user presses Back,
 * taps the action bar home icon, or flings rightward across the screen. Subclasses get an
 * up-enabled action bar, a gesture detector fed from onTouchEvent, and short and long toast
 * helpers. Subclasses must call super.onCreate before touch events arrive, because the detector
 * that onTouchEvent uses is built there.
 */
package com.minelin.cfb.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.minelin.cfb.R;

public class BaseFlingRightActivity extends SherlockActivity implements
        GestureDetector.OnGestureListener {
    /**
     * 标识log的tag
     */
    public static final String tag = BaseFlingRightActivity.class.getSimpleName();

    /**
     * Minimum horizontal travel, in pixels, between the down and up events for onFling to act;
     * velocity is never checked.
     */
    private static final int FLING_MIN_DISTANCE = 100;

    protected GestureDetector detector = null;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes every key release, so none reaches the superclass; the shared
        // MyApplication.BACK_TAG is set to -1 on each one.
        MyApplication.BACK_TAG = -1;
        return true;
    }

    public BaseFlingRightActivity() {
        // Each instance adds itself to the shared MyApplication.setActivities collection, but only
        // when that collection already exists.
        if (MyApplication.setActivities != null) {
            MyApplication.setActivities.add(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

		if (Build.VERSION.SDK_INT < 11) {
			getSupportActionBar().setIcon(R.drawable.holder_m);

		} else {
			getSupportActionBar().setIcon(R.drawable.holder_s);

		}
        // The detector calls back into this activity's OnGestureListener methods, and onTouchEvent
        // dereferences it.
        detector = new GestureDetector(getApplicationContext(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The settings item is consumed without doing anything.
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                finish();
                // This is the same finish-plus-slide sequence used for Back and a rightward fling,
                // so all three exits look alike; overridePendingTransition follows finish to
                // replace the default exit animation.
                overridePendingTransition(R.anim.translate_from_right_to_left_a,
                        R.anim.translate_from_right_to_left_b);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event of a press is handled; auto-repeat events from holding the key
        // (repeat count above zero) go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            finish();
            overridePendingTransition(R.anim.translate_from_right_to_left_a,
                    R.anim.translate_from_right_to_left_b);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * These gesture callbacks do nothing and return false; only onFling has behavior.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        try {
            // Worked example: down at x=300 and up at x=150 gives 150 > 100, a leftward fling that
            // is consumed without effect. Down at 50 and up at 200 gives -150 < -100, a rightward
            // fling that closes the screen. Travel of 100 pixels or less either way returns false.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
                return true;
            } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
                // 向右滑动关闭当前页面
                finish();
                overridePendingTransition(R.anim.translate_from_right_to_left_a,
                        R.anim.translate_from_right_to_left_b);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Toast helpers bound to this activity's context.
     */
    protected void toastShort(String showMsg) {
        Toast.makeText(this, showMsg, Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(String showMsg) {
        Toast.makeText(this, showMsg, Toast.LENGTH_LONG).show();
    }

}
