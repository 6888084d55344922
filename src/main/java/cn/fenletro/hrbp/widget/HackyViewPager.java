/*
 * Gates both ViewPager touch entry points on one flag, and makes interception swallow
 * IllegalArgumentException from the superclass by reporting no interception.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (setLocked(true)), so that pages change only when
 * code or a tab asks. Its touch interception also ignores the IllegalArgumentException that
 * ViewPager can throw on multi-touch while a child (a zoomable image) handles the gesture.
 */
public class HackyViewPager extends ViewPager {

    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both methods while locked leaves touches to the pages' own views,
        // so no drag starts.
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }
}
