/*
 * Sets each item's offsets from its adapter position and the layout manager. Grids get split
 * column gaps and a top gap from the second row on. Horizontal lists get a left gap from the
 * second item, and any other manager gets a top gap from the second item.
 */
package cn.fenletro.hrbp.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between RecyclerView items: horizontal pixels between columns (or between the items
 * of a horizontal list) and vertical pixels between rows. No gap is added around the outer edge.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public CommonItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // The column comes from position modulo spanCount, which treats every item as one span
            // wide.
            int column = position % spanCount;
            // Splits the gap so every column keeps the same width.
            outRect.left = column * horizontalSpace / spanCount;
            // Three columns with a 30 pixel gap get left and right offsets of 0 and 20, 10 and 10,
            // and 20 and 0. Each column gives up 20 pixels, and every gap is 30.
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            outRect.top = position >= spanCount ? verticalSpace : 0;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.left = position > 0 ? horizontalSpace : 0;
        } else {
            outRect.top = position > 0 ? verticalSpace : 0;
        }
    }
}
