/*
 * Builds its own layout manager in the constructor from the XML orientation attribute, so callers
 * never set one. The helper methods cast getLayoutManager() to TwoWayLayoutManager and forward to
 * it. They therefore hold only while the manager set here stays in place.
 */
package cn.fenletro.hrbp.widget.twowayview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.widget.twowayview.TwoWayLayoutManager;

/**
 * RecyclerView that lists its rows in one line with a TwoWayLayoutManager. The line is horizontal
 * unless the layout gives android:orientation="vertical".
 */
public class TwoWayView extends RecyclerView {

    /**
     * A one-element attribute array, so index 0 of the TypedArray is android:orientation.
     */
    private static final int[] ATTRS = {android.R.attr.orientation};

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int orientation = LinearLayout.HORIZONTAL;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // LinearLayout's HORIZONTAL and VERTICAL have the same values as
            // LinearLayoutManager's, so the value can be passed straight through.
            orientation = a.getInt(0, LinearLayout.HORIZONTAL);
            // Recycled once read, returning the TypedArray to the framework's pool.
            a.recycle();
        }
        setLayoutManager(new TwoWayLayoutManager(context, orientation));
    }

    /**
     * Adapter position of the first row shown, or NO_POSITION when there is none.
     */
    public int getFirstVisiblePosition() {
        return ((TwoWayLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Scrolls so that the row is shown, at the start edge when the list is long enough.
     */
    public void setselection(int position) {
        // RecyclerView.scrollToPosition delegates to TwoWayLayoutManager's override, so this uses
        // offset 0.
        scrollToPosition(position);
    }

    /**
     * Puts the row offset pixels from the start edge.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        ((TwoWayLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }
}
