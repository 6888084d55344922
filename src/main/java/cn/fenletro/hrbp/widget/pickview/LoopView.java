/*
 * Draws a list of strings as a vertical wheel and turns touches into a scroll offset in pixels.
 * Each frame's rows and the selected index are computed from that offset. A drag moves the offset
 * directly; on release a fling or a short scroll is started on the OverScroller, and computeScroll
 * copies the scroller's position back into offset on each frame. When the scroller finishes,
 * onSettled reports the middle index unless it equals the last one reported. Setters that change
 * the text size or the row count request a new layout, because the measured height depends on
 * them. setArrayList must come before setInitPosition, since it moves the wheel back to the first
 * item.
 */
package cn.fenletro.hrbp.widget.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Wheel picker: a vertical list of texts, dragged or flung, that always comes to rest with one
 * item in the middle band. By default the list loops (the last item is followed by the first);
 * disableLoop stops it at both ends. When the wheel settles, the listener hears the index of the
 * middle item.
 */
public class LoopView extends View {

    private ArrayList<String> items = new ArrayList<>();
    private LoopListener listener;
    private boolean loop = true;
    private int visibleItems = 7;
    private float lineSpacingMultiplier = 2.0f;
    private int gravity = Gravity.CENTER;

    private int centerTextColor = Color.parseColor("#333333");
    private int outerTextColor = Color.parseColor("#AFAFAF");
    private int dividerColor = Color.parseColor("#D5D5D5");

    /**
     * Both text paints always get the same size, so itemHeight can read it from centerPaint alone.
     */
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    /**
     * Scroll offset in pixels: offset / itemHeight is the index of the middle item (before looping
     * wraps it into the list).
     */
    private float offset;
    /**
     * Y of the previous touch event, so that each move applies only the distance travelled since
     * then.
     */
    private float lastY;
    /**
     * Y of ACTION_DOWN, used on release to tell a tap (moved less than touchSlop) from a drag.
     */
    private float downY;
    /**
     * True from down to up or cancel; while it is set, computeScroll ignores the scroller so the
     * finger alone moves the wheel.
     */
    private boolean dragging;
    private final int touchSlop;
    /**
     * Last index given to the listener or placed by setInitPosition; -1 means none.
     */
    private int lastReported = -1;
    private final OverScroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled at the end of it.
     */
    private VelocityTracker velocityTracker;
    /**
     * A release slower than this snaps to a row instead of flinging; the measured speed is capped
     * at maxFlingVelocity.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        setTextSize(16);
        // Divider lines are one density-independent pixel thick, and never thinner than one pixel.
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        applyColors();
    }

    public void setArrayList(ArrayList<String> items) {
        // The caller's list is kept by reference, so later changes to it change what the wheel
        // draws. Null becomes an empty list.
        this.items = items == null ? new ArrayList<String>() : items;
        // Cleared first so that, on an empty list, no index from the previous list is left as the
        // last reported one.
        lastReported = -1;
        setInitPosition(0);
        requestLayout();
    }

    /**
     * Moves the wheel to the index without telling the listener.
     */
    public void setInitPosition(int position) {
        // Stops any running fling or settle, so it cannot carry the wheel away from the new
        // position.
        scroller.forceFinished(true);
        if (items.isEmpty()) {
            offset = 0;
        } else {
            // Out-of-range positions are clamped: with 12 items, 15 becomes row 11 and -3 becomes
            // row 0.
            offset = Math.max(0, Math.min(position, items.size() - 1)) * itemHeight();
            // Recorded as reported, so a later settle on this same index does not call the
            // listener.
            lastReported = position;
        }
        invalidate();
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        // Converts sp to pixels with the font scale: 16 sp at a scaledDensity of 3 gives 48 px.
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        // The row height follows the text size, so the view must be measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Colours of the middle item, of the other items and of the lines around the middle band
     * (0 draws no lines).
     */
    public void setColors(int centerTextColor, int outerTextColor, int dividerColor) {
        this.centerTextColor = centerTextColor;
        this.outerTextColor = outerTextColor;
        this.dividerColor = dividerColor;
        applyColors();
        invalidate();
    }

    /**
     * How many rows are shown, and the row height as a multiple of the text size.
     */
    public void setVisibleItems(int count, float lineSpacingMultiplier) {
        this.visibleItems = Math.max(1, count);
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
        invalidate();
    }

    /**
     * Horizontal placement of the texts: Gravity.LEFT, RIGHT or CENTER.
     */
    public void setDrawGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setTextGravity(int gravity) {
        setDrawGravity(gravity);
    }

    public void disableLoop() {
        loop = false;
        // In loop mode the offset may lie far outside the list, so it is pulled back into the
        // range from the first row to the last.
        offset = clamp(offset);
        invalidate();
    }

    private void applyColors() {
        centerPaint.setColor(centerTextColor);
        outerPaint.setColor(outerTextColor);
        dividerPaint.setColor(dividerColor);
    }

    /**
     * Row height: the text size times the line spacing multiplier.
     */
    private float itemHeight() {
        // Never below one pixel, so the divisions by the row height elsewhere cannot divide by
        // zero. With 48 px text and a multiplier of 2, a row is 96 px.
        return Math.max(1f, centerPaint.getTextSize() * lineSpacingMultiplier);
    }

    private float clamp(float value) {
        // In loop mode, or with an empty list, the offset is unbounded; otherwise it stays between
        // the first row and the last.
        if (loop || items.isEmpty()) {
            return value;
        }
        return Math.max(0, Math.min(value, (items.size() - 1) * itemHeight()));
    }

    private int indexAt(int row) {
        int size = items.size();
        if (loop) {
            // The double modulo maps negative rows into the list: with 12 items, row -1 gives ((-1
            // % 12) + 12) % 12 = 11, and row 13 gives 1.
            return ((row % size) + size) % size;
        }
        return row;
    }

    /**
     * Index of the item in the middle band.
     */
    private int selectedIndex() {
        // Rounds to the nearest row: with 96 px rows, an offset of 250 is 2.6 rows, so the item at
        // row 3 is selected.
        return indexAt(Math.round(offset / itemHeight()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for visibleItems rows plus padding: 7 rows of 96 px give 672 px. The width
        // is left to the parent's spec.
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no items there is nothing to draw, and indexAt's modulo by the size would throw in
        // loop mode.
        if (items.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        if (dividerColor != 0) {
            canvas.drawLine(0, bandTop, getWidth(), bandTop, dividerPaint);
            canvas.drawLine(0, bandBottom, getWidth(), bandBottom, dividerPaint);
        }
        // Row at or just above the current offset; rows are drawn from half the view's rows above
        // it to the same number below it.
        int middleRow = (int) Math.floor(offset / itemHeight);
        // Half the rows that fit in the view, plus two spare so that partly visible rows at both
        // edges are drawn: 672 / 96 = 7, 7 / 2 = 3, and 3 + 2 = 5.
        int half = getHeight() / (int) Math.max(1, itemHeight) / 2 + 2;
        for (int row = middleRow - half; row <= middleRow + half; row++) {
            // Without looping, rows before the first item or past the last are left blank instead
            // of wrapping.
            if (!loop && (row < 0 || row >= items.size())) {
                continue;
            }
            // A row sits at the centre exactly when the offset equals row * itemHeight; each pixel
            // of offset moves every row up by one pixel.
            float y = centerY + row * itemHeight - offset;
            float distance = Math.abs(y - centerY);
            // Only the row within half a row of the centre, the one inside the band, gets the
            // centre colour.
            Paint paint = distance < itemHeight / 2f ? centerPaint : outerPaint;
            String text = items.get(indexAt(row));
            float x;
            float width = paint.measureText(text);
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                // Left and right alignment keep a quarter of a row height away from the padded
                // edge.
                x = getPaddingLeft() + itemHeight / 4f;
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - itemHeight / 4f - width;
            } else {
                x = (getWidth() - width) / 2f;
            }
            // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
            // down until the glyphs are vertically centred on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // With nothing to pick, touches are not consumed and go on to the views below.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                downY = lastY;
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture once the finger moves
                // vertically.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // Moving the finger down (dy > 0) lowers the offset and brings earlier items into
                // the band.
                offset = clamp(offset - dy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Measured from the down position, so small jitter during a press still counts as
                // a tap.
                boolean tap = Math.abs(event.getY() - downY) < touchSlop;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && tap
                        && Math.abs(event.getY() - getHeight() / 2f) > itemHeight() / 2f) {
                    // A tap above or below the middle band brings the tapped row to the middle.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    // Rounding picks the tapped row: a tap 200 px below the centre with 96 px rows
                    // is 2.08 rows, so the wheel moves on by two items.
                    settleTo(Math.round(offset / itemHeight()) + rows);
                } else if (!tap && Math.abs(velocity) >= minFlingVelocity) {
                    // Only a real drag that is released fast enough flings.
                    fling(velocity);
                } else {
                    // Covers slow releases, taps inside the band and cancelled gestures: the wheel
                    // snaps to the nearest row.
                    settleTo(Math.round(offset / itemHeight()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void fling(float velocity) {
        float itemHeight = itemHeight();
        // In loop mode the bounds are half the int range, so the fling is practically unbounded;
        // otherwise it stops at the first and last row.
        int minY = loop ? Integer.MIN_VALUE / 2 : 0;
        int maxY = loop ? Integer.MAX_VALUE / 2 : (int) ((items.size() - 1) * itemHeight);
        // The velocity is negated because the offset grows when the finger moves up, which the
        // tracker reports as a negative velocity.
        scroller.fling(0, (int) offset, 0, (int) -velocity, 0, 0, minY, maxY);
        // The fling ends on a whole row, so the wheel comes to rest with an item in the band.
        int finalRow = Math.round(scroller.getFinalY() / itemHeight);
        // For example, a fling predicted to end at 1000 px with 96 px rows rounds to row 10 and
        // ends at 960 px.
        scroller.setFinalY((int) (finalRow * itemHeight));
        postInvalidateOnAnimation();
    }

    private void settleTo(int row) {
        if (!loop) {
            // When looping is off, taps and snaps past the ends stop at the first or last item.
            row = Math.max(0, Math.min(row, items.size() - 1));
        }
        int target = (int) (row * itemHeight());
        // Scrolls from the current offset to the row in 250 ms: from 250 px to row 3 at 96 px is a
        // move of 38 px.
        scroller.startScroll(0, (int) offset, 0, (int) (target - offset), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // While the finger is down, the touch handler owns the offset, so scroller frames are
        // ignored.
        if (dragging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Clamped again so that a non-looping wheel cannot pass its ends.
            offset = clamp(scroller.getCurrY());
            postInvalidateOnAnimation();
            // Only the frame on which the scroller finishes reports the selection.
            if (scroller.isFinished()) {
                onSettled();
            }
        }
    }

    private void onSettled() {
        int index = selectedIndex();
        // Settling back on the item already reported, or on one placed by setInitPosition, is not
        // reported again.
        if (listener != null && index != lastReported) {
            lastReported = index;
            listener.onItemSelected(index);
        } else {
            // Kept up to date even with no listener, so a listener added later only hears later
            // changes.
            lastReported = index;
        }
    }
}
