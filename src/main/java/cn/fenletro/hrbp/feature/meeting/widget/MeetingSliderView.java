/*
 * Draggable, resizable time-range selector drawn over a column of time rows inside a ScrollView.
 * Its place and size are its RelativeLayout top margin and height. Dragging the body moves it, and
 * dragging the top or bottom handle resizes it within bounds that setup reads. On release, edges
 * snap to the nearest row edge and checkOverlapAndRestore runs. If an untagged row is covered, it
 * rolls back to the state saved on touch-down; if not, it notifies the sliding listener. Each
 * change also scrolls the container so the slider stays visible.
 */
package cn.fenletro.hrbp.feature.meeting.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;

public class MeetingSliderView extends RelativeLayout {

    /**
     * Null until setup: keepInScrollView scrolls it, and ll_time is looked up inside it.
     */
    private ScrollView scrollView;
    private OnTimeSlidingListener slidingListener;
    private View sliderBg;
    private ImageView topHandle;
    private ImageView bottomHandle;
    /**
     * Raw screen Y of the last handled touch event, shared by the body and both handles; raw
     * coordinates keep deltas correct while the view itself moves.
     */
    int touchStartY;
    /**
     * Gravity.TOP after an upward move and Gravity.BOTTOM after a downward one; it is reset to 0
     * on ACTION_UP and chooses which edge snaps when the body is released.
     */
    int direction;
    /**
     * Minimum height of the background area alone; clampHeight adds the two background insets to
     * it.
     */
    private int minHeight;
    /**
     * Lowest allowed top margin and highest allowed bottom edge; both stay 0 until the runnable
     * that setup posts has run.
     */
    private int minTopMargin;
    private int maxBottom;
    /**
     * Inset from the slider's top to sliderBg's top; topMargin plus this gives the background's
     * top edge, and that edge is what is compared with rows.
     */
    private int sliderMarginTop;
    private int sliderMarginBottom;
    /**
     * Top margin and height saved on ACTION_DOWN, so checkOverlapAndRestore can roll back the
     * whole gesture.
     */
    private int savedTopMargin;
    private int savedHeight;
    private LinearLayout timeLayout;


    public MeetingSliderView(Context context) {
        this(context, null);
    }

    public MeetingSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public int getSliderMarginTop() {
        return sliderMarginTop;
    }

    public int getSliderMarginBottom() {
        return sliderMarginBottom;
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        View view = View.inflate(context, R.layout.v_meeting_slider, this);
        sliderBg = view.findViewById(R.id.v_slider_bg);
        topHandle = (ImageView) view.findViewById(R.id.iv_slider_top);
        bottomHandle = (ImageView) view.findViewById(R.id.iv_slider_bottom);
        // The minimum height comes from the space_60px dimension, converted to whole pixels.
        minHeight = (int) AppContext.getInstance().getResources().getDimension(R.dimen.space_60px);
        topHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = y;
                        saveState();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // disY is positive when the finger moves up.
                        int disY = touchStartY - y;
                        // Growing the height by disY and then lifting the top margin by the same
                        // disY keeps the bottom edge fixed. For example, top 300, height 200,
                        // finger up 20 gives height 220 and top 280, with the bottom still at 500.
                        resizeSlider(disY, Gravity.TOP);
                        moveSlider(disY);
                        // The start point is reset after each move so the next delta is measured
                        // from here.
                        touchStartY = (int) event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Snaps top, then bottom, then top again. Each adjustToChild call ends
                        // with its own overlap check, so a single release can notify the listener
                        // up to three times.
                        adjustToChild(Gravity.TOP);
                        adjustToChild(Gravity.BOTTOM);
                        adjustToChild(Gravity.TOP);
                    // ACTION_UP falls through here as well; these handle listeners return false
                    // for every event other than down and move.
                    default:
                        touchStartY = 0;
                        break;
                }
                return false;
            }
        });
        bottomHandle.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = y;
                        saveState();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int disY = touchStartY - y;
                        // The sign is flipped so that moving the finger down grows the height.
                        // When the resize is clamped to zero, the whole slider moves instead, so
                        // dragging the bottom handle up at minimum height pushes the slider up.
                        if (resizeSlider(-disY, Gravity.BOTTOM)) {
                            moveSlider(disY);
                        }
                        touchStartY = (int) event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        adjustToChild(Gravity.BOTTOM);
                        adjustToChild(Gravity.TOP);
                        adjustToChild(Gravity.BOTTOM);
                    default:
                        touchStartY = 0;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Positive disY grows the height. The result is true only when clamping has cut the change to
     * zero, which the bottom handle uses to switch to moving.
     */
    private boolean resizeSlider(int disY, int gravity) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        int marginTop = params.topMargin;
        int height = params.height;
        switch (gravity) {
            case Gravity.BOTTOM:
                // Stops the bottom edge at maxBottom; e.g. maxBottom 1000, top 700, height 280
                // lets the height grow by at most 20.
                if (marginTop + height + disY > maxBottom) {
                    disY = maxBottom - marginTop - height;
                }
                break;
            case Gravity.TOP:
                // Stops the top edge at minTopMargin once the caller lifts the margin by the same
                // amount.
                if (marginTop - disY < minTopMargin) {
                    disY = marginTop - minTopMargin;
                }
                break;
        }
        disY = clampHeight(height, disY);
        // Height arithmetic assumes params.height is an explicit pixel value, not a match or wrap
        // constant.
        params.height += disY;
        setLayoutParams(params);
        keepInScrollView();
        return disY == 0;
    }

    // Snaps the given edge of the slider to the nearest time row
    public void adjustToChild(int gravity) {
        if (timeLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            int height = params.height;
            // These are the background's edges, inset from the slider's own bounds, and are
            // compared directly with row tops and bottoms in the same coordinates.
            int marginTop = params.topMargin + sliderMarginTop;
            int marginBottom = params.topMargin + height - sliderMarginBottom;
            // Starts at timeLayout's bottom as an upper bound, so any nearer row edge replaces it.
            int minDisY = timeLayout.getBottom();
            for (int i = 0; i < timeLayout.getChildCount(); i++) {
                View view = timeLayout.getChildAt(i);
                // Rows exactly one pixel tall are never snap targets.
                if (view.getHeight() == 1) {
                    continue;
                }
                int curDisY = 0;
                switch (gravity) {
                    case Gravity.BOTTOM:
                        // Positive when the row's bottom lies below the background's bottom, so
                        // the height grows to reach it.
                        curDisY = view.getBottom() - marginBottom;
                        if (Math.abs(curDisY) >= Math.abs(minDisY))
                            continue;
                        break;
                    case Gravity.TOP:
                        // For example, background top 230 and row top 200 give 30; the height
                        // grows by 30 and moveSlider(30) below lifts the top, so the top lands on
                        // 200 while the bottom stays.
                        curDisY = marginTop - view.getTop();
                        if (Math.abs(curDisY) >= Math.abs(minDisY))
                            continue;
                        break;
                    default:
                        continue;
                }
                minDisY = curDisY;
            }
            // Snapping never shrinks the slider below its minimum height.
            minDisY = clampHeight(height, minDisY);
            params.height += minDisY;
            setLayoutParams(params);
            if (gravity == Gravity.TOP) {
                moveSlider(minDisY);
            }
            checkOverlapAndRestore();
        }
    }

    private int clampHeight(int height, int disY) {
        // For example, minHeight 60 and insets of 20 each set a floor of 100; height 110 with disY
        // -40 would give 70, so disY becomes -10.
        if (height + disY < minHeight + sliderMarginTop + sliderMarginBottom) {
            disY = minHeight + sliderMarginTop + sliderMarginBottom - height;
        }
        return disY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Dragging the body moves the slider without resizing it; every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) event.getRawY();
                saveState();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveSlider(touchStartY - (int) event.getRawY());
                // Only the last move's sign is kept, so a drag that ends moving up snaps the top
                // edge.
                direction = touchStartY - (int) event.getRawY() > 0 ? Gravity.TOP : Gravity.BOTTOM;
                touchStartY = (int) event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                // direction is 0 after a tap with no move, so no snapping happens, though the
                // overlap check below still runs.
                if (timeLayout != null && direction != 0) {
                    int marginTop = params.topMargin + sliderMarginTop;
                    int marginBottom = params.topMargin + params.height - sliderMarginBottom;
                    int minDisY = timeLayout.getBottom();
                    for (int i = 0; i < timeLayout.getChildCount(); i++) {
                        View view = timeLayout.getChildAt(i);
                        if (view.getHeight() == 1) {
                            continue;
                        }
                        int curDisY = 0;
                        switch (direction) {
                            case Gravity.TOP:
                                // Moving by this amount puts the background's top on the row's
                                // top.
                                curDisY = marginTop - view.getTop();
                                if (Math.abs(curDisY) >= Math.abs(minDisY))
                                    continue;
                                break;
                            case Gravity.BOTTOM:
                                // For example, background bottom 520 and row bottom 500 give 20,
                                // which lifts the slider so its bottom lands on 500; the height
                                // stays as it is.
                                curDisY = marginBottom - view.getBottom();
                                if (Math.abs(curDisY) >= Math.abs(minDisY))
                                    continue;
                                break;
                            default:
                                continue;
                        }
                        minDisY = curDisY;
                    }
                    moveSlider(minDisY);
                }
                checkOverlapAndRestore();
                direction = 0;
            // ACTION_UP falls through here to clear touchStartY.
            default:
                touchStartY = 0;
                return true;
        }
    }

    private void moveSlider(int disY) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Positive disY moves up; the top margin is clamped to minTopMargin first, then pulled
        // back so that top plus height does not pass maxBottom.
        int marginTop = params.topMargin - disY;
        if (marginTop < minTopMargin)
            marginTop = minTopMargin;
        int height = params.height;
        if (marginTop + height > maxBottom) {
            marginTop = maxBottom - height;
        }
        params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
        setLayoutParams(params);
        keepInScrollView();
    }

    /**
     * Called on every ACTION_DOWN, so a restore undoes only the current gesture.
     */
    private void saveState() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        savedTopMargin = params.topMargin;
        savedHeight = params.height;
    }

    // Restores the saved position if the slider covers an untagged time row
    private void checkOverlapAndRestore() {
        boolean overlap = false;
        if (timeLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            int marginTop = params.topMargin + sliderMarginTop;
            int marginBottom = params.topMargin + params.height - sliderMarginBottom;
            for (int i = 0; i < timeLayout.getChildCount(); i++) {
                View view = timeLayout.getChildAt(i);
                if (view.getHeight() == 1) {
                    continue;
                }
                // A row's tag must be a String or null, or this cast throws; rows with a non-empty
                // tag are never counted as overlapped.
                String tag = (String) view.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    continue;
                }
                int top = view.getTop();
                int bottom = view.getBottom();
                // Overlap means the row contains the whole background span, or its top or its
                // bottom lies strictly inside it. For example, a row at 200–260 against a
                // background at 230–330 overlaps by its bottom, while a row that only touches an
                // edge does not.
                if ((top <= marginTop && bottom >= marginBottom)
                        || (top > marginTop && top < marginBottom)
                        || (bottom > marginTop && bottom < marginBottom)) {
                    overlap = true;
                    break;
                }
            }
        }
        if (overlap) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Only the top margin and height are rolled back, and the listener is not notified in
            // that case.
            params.topMargin = savedTopMargin;
            params.height = savedHeight;
            setLayoutParams(params);
        } else {
            if (slidingListener != null) {
                slidingListener.onTimeSliding();
            }
        }
    }
    
    // Scrolls the container so that the slider stays inside its visible area
    private void keepInScrollView() {
        if (scrollView != null) {
            // Both positions are window coordinates, so they can be compared even though the
            // slider sits inside the scrolled content.
            int sliderl[] = new int[2];
            getLocationInWindow(sliderl);
            
            int svl[] = new int[2];
            scrollView.getLocationInWindow(svl);

            // Positive when the slider's top is above the container's top. For example, container
            // top 100 and slider top 80 give 20, and scrollBy(0, -20) scrolls up by 20.
            int disY = svl[1] - sliderl[1];
            if (disY > 0) {
                scrollView.scrollBy(0, -disY);
            }
            
            LayoutParams params = (LayoutParams) getLayoutParams();
            int bottm = sliderl[1] + params.height;
            // Negative when the slider's bottom is below the container's visible bottom, so
            // scrolling by its negation brings the bottom into view.
            disY = svl[1] + scrollView.getHeight() - bottm;
            if (disY < 0) {
                scrollView.scrollBy(0, -disY);
            }
        }
    }

    public interface OnTimeSlidingListener {
        void onTimeSliding();
    }

    /**
     * Must be called before snapping, overlap checks or auto-scrolling can take effect. The bounds
     * are read in a posted runnable so sliderBg's margins and timeLayout's bottom are available
     * once layout has run.
     */
    public void setup(ScrollView scrollview, OnTimeSlidingListener slidingListener) {
        this.scrollView = scrollview;
        this.slidingListener = slidingListener;
        if (scrollView != null) {
            timeLayout = (LinearLayout) scrollView.findViewById(R.id.ll_time);
            if (timeLayout != null && sliderBg != null) {
                sliderBg.post(new Runnable() {

                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderBg
                                .getLayoutParams();
                        sliderMarginTop = params.topMargin;
                        sliderMarginBottom = params.bottomMargin;
                        // Lets the background's top edge rise as far as one pixel below the
                        // parent's top.
                        minTopMargin = -params.topMargin + 1;
                        // Stops the background's bottom edge one pixel above timeLayout's bottom.
                        maxBottom = timeLayout.getBottom() + params.bottomMargin - 1;
                    }
                });
            }
        }
    }
}
