package cn.fenletro.hrbp.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.widget.RecycleBin;

/**
 * Pager adapter that reuses page views like a list adapter. Destroyed pages go to the RecycleBin
 * and come back as convertView in getPageView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    static final int NO_VIEW_TYPE = -1;

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // This runs inside the superclass constructor, before subclass fields are set. An
        // overriding getViewTypeCount must not depend on them, and it must return at least 1.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // Done before super, so the bin is updated before the pager starts rebuilding pages.
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        final View view;
        // NO_VIEW_TYPE pages always get a fresh view and are never put in the bin (see
        // destroyItem).
        if (viewType != NO_VIEW_TYPE) {
            final View convertView = recycleBin.getScrapView(position, viewType);
            view = getPageView(position, convertView, container);
        } else {
            view = getPageView(position, null, container);
        }
        container.addView(view);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        // The type is looked up by position again, so getItemViewType must give the same answer
        // for a position until its page is destroyed.
        final int viewType = getItemViewType(position);
        if (viewType != NO_VIEW_TYPE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    /**
     * Returns the total number of different page layouts created by this Adapter.
     * <p/>
     * The total number of page layouts to create can be
     * different from the overall number of pages in this adapter.
     * This adapter should never return a number of page layouts less than 1.
     *
     * @return The total number of page layouts in this Adapter.
     * @see #getItemViewType(int)
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Get an integer value in the range 0 to "getViewTypeCount() - 1" indicating how
     * this page should be displayed. This type of View will be
     * made available in the convertView parameter of getPageView(int, View, ViewGroup).
     * Returning NO_VIEW_TYPE disables view recycling for that page.
     *
     * @param position Position to query
     * @return integer value identifying the type of the view needed to represent the view
     * at position.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Get a page View that displays the data at the specified position in the set.
     *
     * @param position    The position of the item within the adapter's data set
     *                    of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note:
     *                    You should check that this view is non-null and of an appropriate type
     *                    before using. If it is not possible to convert this view to display
     *                    the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    public abstract View getPageView(int position, View convertView, ViewGroup parent);

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed. notifyDataSetChanged therefore makes the pager destroy and
        // rebuild all pages, rebinding them from current data.
        return POSITION_NONE;
    }
}
