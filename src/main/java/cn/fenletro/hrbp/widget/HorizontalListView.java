/*
 * Keeps a content scroll offset and lays out only the adapter items that cover the viewport,
 * tracking the first shown position and its content x. onLayout and every scroll step go through
 * fillAndPosition, which adds, drops and places children around that offset. Views that leave are
 * kept in per-view-type queues and offered back to the adapter by obtainView. Drags become
 * scrollContentBy calls, flings become Scroller animation that computeScroll applies each frame,
 * and short touches become item clicks or long presses.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A list laid out left to right that scrolls sideways (drag and fling). Only the items on screen
 * have views; views that scroll off are kept per view type and handed back to the adapter as
 * convertView. Taps on an item go to the OnItemClickListener, and a long press to the
 * OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * onChanged only flags a rebuild and keeps the scroll offset; onInvalidated also clears the
     * recycled views and resets the offset to 0.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
            invalidate();
        }
    };
    /**
     * When true, the next onLayout drops the children without recycling them and rebuilds from
     * position 0.
     */
    private boolean dataChanged;

    /**
     * Scroll offset of the content, in pixels from the first item's left edge.
     */
    private int scrollPos;
    /**
     * Adapter position of the first child, and the content x of that child's left edge.
     */
    private int firstPosition;
    private int firstLeft;

    /**
     * Recycled views keyed by adapter view type; recycle offers and obtainView polls, so each
     * queue hands views out first in, first out.
     */
    private final SparseArray<Deque<View>> recycled = new SparseArray<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean longPressed;
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Finds the child under the down point at the moment the long-press timeout ends; a
            // true result from the listener later suppresses the click for the same touch.
            int index = childIndexAt(downX);
            if (index >= 0 && getOnItemLongClickListener() != null) {
                View child = getChildAt(index);
                int position = firstPosition + index;
                longPressed = getOnItemLongClickListener().onItemLongClick(
                        HorizontalListView.this, child, position, adapter.getItemId(position));
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    // ------------------------------------------------------------------ adapter

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // reset drops the recycled views because the previous adapter made them for its own view
        // types.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position is the first one shown (as far as the list allows).
     */
    @Override
    public void setSelection(int position) {
        if (adapter == null) {
            return;
        }
        // The offset is the sum of the widths of the items before position, each measured by
        // building and recycling its view. With widths 100, 120 and 80, position 2 gives 220. A
        // position past the end sums every item, and fillAndPosition then pulls the offset back to
        // the end.
        int offset = 0;
        for (int i = 0; i < position && i < adapter.getCount(); i++) {
            offset += measureItemWidth(i);
        }
        scroller.forceFinished(true);
        scrollPos = offset;
        // Flagging dataChanged makes the next layout rebuild the children around the new offset.
        dataChanged = true;
        requestLayout();
    }

    /**
     * Scrolls smoothly to the given content offset in pixels (0 is the start of the list); the
     * scroll stops at the end of the list.
     */
    public void scrollToOffset(int offset) {
        scroller.forceFinished(true);
        // startScroll takes a distance, so the target minus the current offset is passed, with
        // negative targets treated as 0; computeScroll then applies the movement frame by frame.
        scroller.startScroll(scrollPos, 0, Math.max(0, offset) - scrollPos, 0);
        postInvalidateOnAnimation();
    }

    private void reset() {
        removeAllViewsInLayout();
        recycled.clear();
        scroller.forceFinished(true);
        scrollPos = 0;
        firstPosition = 0;
        firstLeft = 0;
        dataChanged = false;
    }

    // ------------------------------------------------------------------ layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a wrap_content height the list is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && adapter.getCount() > 0) {
            // Item 0 is measured with an unspecified height and then recycled, so the first layout
            // can reuse that view.
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, child);
            // Under AT_MOST the available size caps the height; under UNSPECIFIED the item height
            // is used as is.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged || changed) {
            // Rebuilt from the first item; the scroll offset is kept.
            for (int i = 0; !dataChanged && i < getChildCount(); i++) {
                // Old children are recycled only when the data is unchanged, because after a data
                // change their positions and view types may no longer match the adapter.
                recycle(firstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            firstPosition = 0;
            firstLeft = 0;
            dataChanged = false;
        }
        fillAndPosition();
    }

    /**
     * Adds the items that the current scroll offset brings on screen, drops those it moves off,
     * and places the children.
     */
    private void fillAndPosition() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        // Children that asked for layout are measured again at the list's exact inner height
        // before their widths are used below.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isLayoutRequested()) {
                measureChild(getChildAt(i), childHeightSpec);
            }
        }
        // After the data shrinks, the first position can lie past the end; the row is then rebuilt
        // from position 0.
        if (firstPosition >= count) {
            for (int i = 0; i < getChildCount(); i++) {
                recycle(firstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            firstPosition = 0;
            firstLeft = 0;
        }

        // Drop children that are wholly left of the visible area.
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            // A child stays once its right edge passes scrollPos, and a lone child holding the
            // last item is never dropped, so the row does not empty at the end of the list. For
            // example, with firstLeft 0, width 100 and scrollPos 150, 100 is not past 150, so item
            // 0 goes and firstLeft becomes 100.
            if (firstLeft + first.getMeasuredWidth() > scrollPos || getChildCount() == 1 && firstPosition == count - 1) {
                break;
            }
            firstLeft += first.getMeasuredWidth();
            removeViewInLayout(first);
            recycle(firstPosition, first);
            firstPosition++;
        }
        // Add children on the left.
        while (firstLeft > scrollPos && firstPosition > 0) {
            // Scrolling back leaves a gap left of the first child; earlier items go in at index 0,
            // and firstLeft moves left by each width.
            firstPosition--;
            View child = obtainView(firstPosition);
            addAndMeasure(child, 0);
            firstLeft -= child.getMeasuredWidth();
        }
        // Add children on the right; drop those wholly right of the visible area.
        int right = firstLeft;
        // right ends as the content x of the last child's right edge.
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        // A trailing child whose left edge is at or past the viewport's right edge is dropped.
        // After removeViewInLayout the child count has shrunk by one, so firstPosition plus that
        // count is the removed child's position.
        while (getChildCount() > 0 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollPos + width) {
            View last = getChildAt(getChildCount() - 1);
            right -= last.getMeasuredWidth();
            removeViewInLayout(last);
            recycle(firstPosition + getChildCount(), last);
        }
        while (right < scrollPos + width && firstPosition + getChildCount() < count) {
            int position = firstPosition + getChildCount();
            View child = obtainView(position);
            addAndMeasure(child, -1);
            right += child.getMeasuredWidth();
        }

        // The end of the list stops the scroll.
        if (firstPosition + getChildCount() >= count && right - scrollPos < width) {
            // Once the last item ends left of the viewport's right edge, the offset is pulled back
            // so the item ends exactly there, or to 0 if everything fits. With content right 500
            // and width 400, the limit is 100, so a scrollPos of 180 becomes 100; stopping the
            // scroller ends a fling at that edge.
            int limit = Math.max(0, right - width);
            if (scrollPos > limit) {
                scrollPos = limit;
                scroller.forceFinished(true);
                // Clamping can uncover space left of the first child, so another pass adds the
                // earlier items; that pass does not clamp again because the offset already meets
                // the limit.
                if (firstLeft > scrollPos && firstPosition > 0) {
                    fillAndPosition();
                    return;
                }
            }
        }
        if (scrollPos < 0) {
            scrollPos = 0;
            scroller.forceFinished(true);
        }

        // Children are placed end to end, shifted by the offset: a child at content x 300, with
        // scrollPos 250 and left padding 10, lands at x 60.
        int x = getPaddingLeft() + firstLeft - scrollPos;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            child.layout(x, top, x + childWidth, top + child.getMeasuredHeight());
            x += childWidth;
        }
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        Deque<View> heap = recycled.get(type);
        View convertView = heap == null ? null : heap.poll();
        return adapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        // The type is read for the view's own position, so a view whose position is outside the
        // current adapter range, or whose type is negative, is not kept.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        Deque<View> heap = recycled.get(type);
        if (heap == null) {
            heap = new ArrayDeque<>();
            recycled.put(type, heap);
        }
        heap.offer(view);
    }

    private void addAndMeasure(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Passing preventRequestLayout as true adds the child without asking for another layout
        // pass while one is running.
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
    }

    private void measureChild(View child, int heightSpec) {
        LayoutParams params = child.getLayoutParams();
        // A positive layout width is used exactly; wrap_content, match_parent or missing params
        // let the item take its content width.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private int measureItemWidth(int position) {
        View child = obtainView(position);
        measureChild(child, MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        int width = child.getMeasuredWidth();
        recycle(position, child);
        return width;
    }

    // ------------------------------------------------------------------ scrolling

    private void scrollContentBy(int dx) {
        if (dx == 0) {
            return;
        }
        scrollPos = Math.max(0, scrollPos + dx);
        if (adapter != null) {
            fillAndPosition();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller reports an absolute position, so the step is its difference from the
            // current offset. If fillAndPosition clamps and stops the scroller, isFinished ends
            // the animation.
            scrollContentBy(scroller.getCurrX() - scrollPos);
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch during a fling stops it and takes over the scroll.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseVelocity();
                break;
        }
        // Returning true takes the rest of the gesture from the children; this happens on a down
        // during a fling or once a move passes touchSlop.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                scroller.forceFinished(true);
                // dragging keeps the state set by onInterceptTouchEvent for this touch.
                longPressed = false;
                if (!dragging) {
                    // The long press is armed only for touches that are not already drags;
                    // startDrag, up and cancel remove it again.
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    // A finger moving left raises the offset: moving from lastX 200 to x 180
                    // scrolls the content by 20 pixels.
                    scrollContentBy((int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The fling starts at the current offset with the velocity reversed, since
                        // content moves opposite to the finger. The upper bound is only a large
                        // cap; fillAndPosition finds the real end.
                        scroller.fling(scrollPos, 0, (int) -velocity, 0, 0, Integer.MAX_VALUE / 2, 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else if (!longPressed) {
                    // A release that was neither a drag nor a consumed long press counts as a tap
                    // on the child under the finger.
                    int index = childIndexAt(ev.getX());
                    if (index >= 0) {
                        int position = firstPosition + index;
                        View child = getChildAt(index);
                        playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        performItemClick(child, position, adapter.getItemId(position));
                    }
                }
                dragging = false;
                releaseVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                dragging = false;
                releaseVelocity();
                return true;
        }
        return true;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        removeCallbacks(longPressRunnable);
        if (getParent() != null) {
            // Once a drag starts, parents such as a vertical scroller are asked not to take the
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Child edges are in this view's coordinates, the same frame as MotionEvent.getX; -1 means
     * padding or empty space.
     */
    private int childIndexAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
