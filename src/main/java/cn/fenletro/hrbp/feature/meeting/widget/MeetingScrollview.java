/*
 * ScrollView that passes every change of scroll position to an optional ScrollViewListener and
 * logs each touch event it handles. It never intercepts touch events, so a gesture that begins on
 * a child stays with that child.
 */
package cn.fenletro.hrbp.feature.meeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.orhanobut.logger.Logger;

public class MeetingScrollview extends ScrollView {

    /**
     * Null until setScrollViewListener is called; while null, scroll changes are not reported.
     */
    private ScrollViewListener scrollListener = null;

    public MeetingScrollview(Context context) {
        super(context);
    }

    public MeetingScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The listener is called after the superclass has processed the change, with the new x/y
        // and the old x/y.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldx, oldy);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("scrollview touch->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always returning false means this view never takes a gesture from a child that is
        // handling it. The view scrolls by finger only when a touch reaches its own onTouchEvent,
        // or through scrollBy calls.
        return false;
    }

    public interface ScrollViewListener {
        void onScrolled(MeetingScrollview v, int x, int y, int oldx, int oldy);
    }
}
