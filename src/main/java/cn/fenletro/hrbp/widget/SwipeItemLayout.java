/*
 * Lays its children out in one row: the content as wide as the layout, then the buttons one after
 * another past its right edge, all at the content's height. Opening and closing means scrolling
 * the layout itself, where scrollX 0 is closed and getMenuWidth is fully open. The row gets there
 * through dragBy during a drag, or through a Scroller animation that computeScroll steps through
 * frame by frame. The nested OnSwipeItemTouchListener watches the RecyclerView's touches, finds
 * the row under the finger, drives these methods and remembers which row it left open.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the row's content and whose other children are action buttons
 * hidden beyond its right edge. Swiping the row left reveals the buttons; swiping right, or a tap
 * on the row, hides them again. In a RecyclerView the gestures are handled by
 * OnSwipeItemTouchListener, which also keeps at most one row open.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Animation state for open and close; computeScroll reads it every frame.
     */
    private final Scroller scroller;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * Total width of the buttons, which is how far the row opens.
     */
    public int getMenuWidth() {
        // Uses measured widths, so the result is 0 until the first measure, and open() before then
        // leaves the row closed.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    public boolean isOpen() {
        // Any scroll counts, so a row left partly open is reported as open.
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Stops a running animation first, so the new one starts from where the row is now.
        scroller.forceFinished(true);
        // Moves from the current scrollX to x over 250 ms. The invalidate makes the framework call
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    /**
     * Moves the row by dx pixels, between closed and fully open.
     */
    void dragBy(int dx) {
        scroller.forceFinished(true);
        // Clamped between 0 and the menu width. With a 160px menu at scrollX 150, dx 30 stops at
        // 160, and a negative dx never goes below 0.
        int x = Math.max(0, Math.min(getMenuWidth(), getScrollX() + dx));
        scrollTo(x, 0);
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation has ended, which stops the redraw loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        // The first pass finds the content's natural size within the parent's limits. It reads
        // margins, which requires MarginLayoutParams.
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The content fills the row; the buttons take their own width and the row's height.
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = menu.getLayoutParams();
            // A positive layout width is used as given. Wrap or match lets the button take its
            // natural width.
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child starts where the previous one ended, so the first button begins at the
            // content's right edge and stays out of sight until the row scrolls.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If the buttons got narrower, a row scrolled past the new menu width is pulled back to
        // fully open.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    /**
     * measureChildWithMargins casts to MarginLayoutParams, so every child is given them. These
     * overrides convert defaults, XML attributes and other params, and checkLayoutParams makes
     * addView convert anything else.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Swipe handling for SwipeItemLayout rows in a RecyclerView. A sideways drag on a row opens or
     * closes it; a touch anywhere while a row is open closes that row and is not passed on, unless
     * it lands on the open row's buttons.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        private final int minFlingVelocity;
        /**
         * The row the last gesture left open, or null; only one is tracked.
         */
        private SwipeItemLayout openItem;
        /**
         * The row under the current gesture's down event, or null.
         */
        private SwipeItemLayout touchedItem;
        private VelocityTracker velocityTracker;
        private float downX;
        private float downY;
        /**
         * X at the previous drag step; each move scrolls by the change since then.
         */
        private float lastX;
        private boolean dragging;
        /**
         * The current gesture only closes the open row.
         */
        private boolean closing;

        public OnSwipeItemTouchListener(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            trackVelocity(e);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    closing = false;
                    touchedItem = findItem(rv, e.getX(), e.getY());
                    // A row that has since scrolled back to 0 is no longer treated as open.
                    if (openItem != null && !openItem.isOpen()) {
                        openItem = null;
                    }
                    if (openItem != null) {
                        // Touches on the open row's revealed buttons pass through, so the buttons
                        // get their click.
                        boolean onOpenMenu = touchedItem == openItem && isOnMenu(rv, openItem, e.getX());
                        if (touchedItem != openItem || !onOpenMenu) {
                            // Any other touch folds the open row and does nothing else.
                            openItem.close();
                            openItem = null;
                            closing = true;
                            // Returning true takes the whole gesture, so the item underneath never
                            // sees this touch as a click.
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchedItem != null && !dragging) {
                        float dx = e.getX() - downX;
                        float dy = e.getY() - downY;
                        // Only a mostly sideways move past the slop starts a drag. A vertical move
                        // is left for the RecyclerView to scroll.
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            dragging = true;
                            // Measuring from here rather than from downX keeps the row from
                            // jumping by the slop distance.
                            lastX = e.getX();
                            // Stops the RecyclerView's parents from taking over the sideways
                            // gesture.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    releaseVelocity();
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            trackVelocity(e);
            // Swallows the rest of a closing gesture until it ends.
            if (closing) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP
                        || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    closing = false;
                    releaseVelocity();
                }
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (dragging && touchedItem != null) {
                        // A finger moving left gives a positive step and scrolls the row open:
                        // lastX 300 and x 280 drag by 20.
                        touchedItem.dragBy((int) (lastX - e.getX()));
                        lastX = e.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && touchedItem != null) {
                        // Pixels per second; a negative value means a leftward fling.
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocity = velocityTracker.getXVelocity();
                        boolean open;
                        // A fast fling decides by its direction. Otherwise the row opens when more
                        // than half of the menu shows: with a 160px menu, scrollX 90 opens and 70
                        // closes.
                        if (Math.abs(velocity) > minFlingVelocity) {
                            open = velocity < 0;
                        } else {
                            open = touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2;
                        }
                        if (open) {
                            touchedItem.open();
                            // A later down anywhere except this row's buttons closes it, so at
                            // most one row stays open.
                            openItem = touchedItem;
                        } else {
                            touchedItem.close();
                            if (openItem == touchedItem) {
                                openItem = null;
                            }
                        }
                    }
                    dragging = false;
                    releaseVelocity();
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Whether x (in the RecyclerView) falls on the revealed buttons of an open row.
         */
        private static boolean isOnMenu(RecyclerView rv, SwipeItemLayout item, float x) {
            int[] rvLocation = new int[2];
            int[] itemLocation = new int[2];
            rv.getLocationInWindow(rvLocation);
            item.getLocationInWindow(itemLocation);
            // Window coordinates of both views give the row's right edge in RecyclerView
            // coordinates, and the revealed buttons are the last scrollX pixels before it. A right
            // edge at 400 with scrollX 160 covers 240 to 400.
            float right = itemLocation[0] - rvLocation[0] + item.getWidth();
            return x >= right - item.getScrollX() && x < right;
        }

        /**
         * The SwipeItemLayout under the point: the row view itself or a SwipeItemLayout inside it.
         */
        private static SwipeItemLayout findItem(RecyclerView rv, float x, float y) {
            View row = rv.findChildViewUnder(x, y);
            if (row == null) {
                return null;
            }
            if (row instanceof SwipeItemLayout) {
                return (SwipeItemLayout) row;
            }
            if (row instanceof ViewGroup) {
                // Searches depth first and returns the first SwipeItemLayout it finds.
                return findIn((ViewGroup) row);
            }
            return null;
        }

        private static SwipeItemLayout findIn(ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof SwipeItemLayout) {
                    return (SwipeItemLayout) child;
                }
                if (child instanceof ViewGroup) {
                    SwipeItemLayout found = findIn((ViewGroup) child);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private void trackVelocity(MotionEvent e) {
            if (velocityTracker == null) {
                // Obtained at the first event of a gesture and fed every event from both
                // callbacks.
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(e);
        }

        private void releaseVelocity() {
            if (velocityTracker != null) {
                // recycle hands the tracker back to the system pool, so the field is cleared
                // before the next obtain.
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
    }
}
