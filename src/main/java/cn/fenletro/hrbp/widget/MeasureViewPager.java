/*
 * Replaces a non-exact height spec with an exact one built from the tallest attached child, then
 * lets ViewPager measure as usual.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * HackyViewPager that can wrap its content: with a height of wrap_content it takes the height of
 * its tallest page, which a plain ViewPager does not.
 */
public class MeasureViewPager extends HackyViewPager {

    public MeasureViewPager(Context context) {
        super(context);
    }

    public MeasureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each page is measured with the pager's width spec and an unspecified height, so
                // it reports its full content height; only pages currently attached as children
                // count.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Pages of 300 and 420 pixels with 8 pixels of padding top and bottom give an exact
            // height of 436.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
