/*
 * Subclasses LinearLayoutManager in non-reversed order and turns every scrollToPosition into a
 * scroll with offset zero.
 */
package cn.fenletro.hrbp.widget.twowayview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays a TwoWayView's rows out in one line, horizontal or vertical. Scrolling to a position puts
 * that row at the start edge (as far as the end of the list allows), not just into view.
 */
public class TwoWayLayoutManager extends LinearLayoutManager {

    public TwoWayLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public void scrollToPosition(int position) {
        // Offset 0 aligns the row with the start edge, instead of the smallest scroll that would
        // bring it into view.
        scrollToPositionWithOffset(position, 0);
    }
}
