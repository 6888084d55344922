/*
 * Stores detached pager pages in one SparseArray per view type, keyed by the position each page
 * last showed. setViewTypeCount must run first, because the other methods use the arrays it
 * creates. Views go in through addScrapView, come out through getScrapView, and are trimmed by
 * scrapActiveViews.
 */
package cn.fenletro.hrbp.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the page views a pager has let go, per view type, so an adapter can hand them back as
 * convertView. A view is preferably returned for the position it last showed; otherwise any view
 * of the same type is reused.
 */
public class RecycleBin {

    /**
     * Kept views per type; views beyond this are dropped when the data changes.
     */
    private static final int MAX_SCRAP_PER_TYPE = 10;

    private SparseArray<View>[] scrapViews;
    private int viewTypeCount;
    /**
     * With a single type this is the only heap, and it is used without checking viewType.
     */
    private SparseArray<View> currentScrapViews;

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        // Replaces any earlier heaps along with the views they held. viewTypeCount must be at
        // least 1, since heaps[0] is read.
        SparseArray<View>[] heaps = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            heaps[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        this.currentScrapViews = heaps[0];
        this.scrapViews = heaps;
    }

    /**
     * A kept view of this type, preferably the one last shown at position; null if none is kept.
     */
    public View getScrapView(int position, int viewType) {
        SparseArray<View> heap = viewTypeCount == 1 ? currentScrapViews
                : (viewType >= 0 && viewType < scrapViews.length ? scrapViews[viewType] : null);
        if (heap == null || heap.size() == 0) {
            return null;
        }
        // SparseArray keeps its keys sorted, so the fallback is the view with the highest
        // position. With 2, 5 and 9 kept, asking for 5 returns 5's view and asking for 4 returns
        // 9's.
        int index = heap.indexOfKey(position);
        if (index < 0) {
            index = heap.size() - 1;
        }
        View view = heap.valueAt(index);
        // Removed so the same view is never handed out twice.
        heap.removeAt(index);
        return view;
    }

    public void addScrapView(View view, int position, int viewType) {
        if (viewTypeCount == 1) {
            // put replaces any view already kept for this position, and that view is no longer
            // held.
            currentScrapViews.put(position, view);
        } else if (viewType >= 0 && viewType < scrapViews.length) {
            scrapViews[viewType].put(position, view);
        }
    }

    /**
     * Called when the data set changes: the kept views stay usable as convertViews, but each type
     * keeps at most MAX_SCRAP_PER_TYPE of them.
     */
    public void scrapActiveViews() {
        for (SparseArray<View> heap : scrapViews) {
            while (heap.size() > MAX_SCRAP_PER_TYPE) {
                // Index 0 is the lowest position, so views from the earliest positions are dropped
                // first.
                heap.removeAt(0);
            }
        }
    }
}
