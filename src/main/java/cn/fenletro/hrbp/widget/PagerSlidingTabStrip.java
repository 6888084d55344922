/*
 * Wraps a horizontal LinearLayout of tabs in a HorizontalScrollView and registers a PageListener
 * on the bound ViewPager. That listener feeds the current position and scroll fraction to onDraw
 * for the indicator, scrolls the row to keep the current tab in view and updates selected states,
 * then forwards each event to the delegate listener. Tab clicks find their position by index in
 * the container at click time and move the pager, whose events then come back through the same
 * listener.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, with a line under the current tab that follows the pager while
 * it scrolls. The row scrolls sideways when the tabs do not fit and stretches them when they do.
 * <p>
 * Tabs come either from the pager's adapter (one text tab per page title, rebuilt by each
 * setViewPager call) or, once addTab has been used, from the views the caller adds. A tap on a tab
 * tells the OnClickTabListener and the OnPagerChangeLis, then switches the pager to that page. The
 * current tab is marked selected, so tab layouts can colour it with state lists.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Told, with the tab view, when the user is about to leave the current page: on a tap on a tab
     * and when a swipe starts. Implementations override whichever name they use; the strip calls
     * every one of them.
     */
    public interface OnPagerChangeLis {
        default void onWidgetClick(View tab) {
        }

        default void refreshCurrentPage(View tab) {
        }

        default void refreshCurrentList(View tab) {
        }

        default void onRefreshClick(View tab) {
        }

        default void onTabClick(View tab) {
        }

        default void onPageChangeBefore(int position) {
        }
    }

    public interface OnClickTabListener {
        void onTabClick(View tab, int position);
    }

    /**
     * Told the new position whenever a page is selected, by a tap, a swipe or code.
     */
    public interface OnPagerChangeBefore {
        void onPageChangeBefore(int position);
    }

    private static final int INDICATOR_COLOR = Color.parseColor("#3FB9F1");
    private static final int UNDERLINE_COLOR = Color.parseColor("#E5E5E5");
    private static final int TEXT_COLOR = Color.parseColor("#666666");
    private static final int TEXT_COLOR_SELECTED = Color.parseColor("#3FB9F1");

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnPagerChangeLis pagerChangeLis;
    private OnClickTabListener clickTabListener;
    private OnPagerChangeBefore changeBeforeListener;

    /**
     * true once addTab has been used: the adapter's titles no longer make tabs.
     */
    private boolean customTabs;
    /**
     * Page under the indicator and the fraction of the way to the next page; the pager's callbacks
     * set both and onDraw reads them.
     */
    private int currentPosition;
    private float currentPositionOffset;

    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    /**
     * How far short of the followed tab's left edge the row stops scrolling, so that tab is not
     * flush against the strip's left edge.
     */
    private final int scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport makes the tab row at least as wide as the strip, so weighted tabs can
        // share spare width; setWillNotDraw(false) lets onDraw run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        // Sizes are in dp converted to pixels: at density 2.0 the indicator is 4 px, the underline
        // 1 px, the tab padding 24 px and scrollOffset 104 px.
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        underlineHeight = Math.max(1, (int) (0.5f * density));
        tabPadding = (int) (12 * density);
        scrollOffset = (int) (52 * density);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.FILL);
    }

    // ------------------------------------------------------------------ binding

    /**
     * Follows this pager. Unless tabs were added with addTab, the tabs are rebuilt from the
     * adapter's page titles, so call it again after giving the pager a new adapter.
     */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Otherwise the old pager would keep moving this strip's indicator.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        if (!customTabs) {
            tabsContainer.removeAllViews();
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    CharSequence title = adapter.getPageTitle(i);
                    // Missing titles become empty tabs, so each tab still matches its page index.
                    addTabView(createTextTab(title == null ? "" : title));
                }
            }
        }
        updateTabStates();
    }

    /**
     * Receives the pager's page events after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnPagerChange(OnPagerChangeLis listener) {
        this.pagerChangeLis = listener;
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.clickTabListener = listener;
    }

    public void setOnChangeBeforeListener(OnPagerChangeBefore listener) {
        this.changeBeforeListener = listener;
    }

    public int getCurrentPosition() {
        // Without a bound pager, the last position the strip recorded is used.
        return pager != null ? pager.getCurrentItem() : currentPosition;
    }

    // ------------------------------------------------------------------ tabs

    /**
     * Appends a caller-made tab view; from now on the adapter's titles do not make tabs.
     */
    public void addTab(View tab) {
        customTabs = true;
        addTabView(tab);
        updateTabStates();
    }

    /**
     * Removes count tabs starting at index.
     */
    public void removeTab(int index, int count) {
        // Later tabs shift down; their click handlers look up the index when tapped, so each still
        // maps to the page at its new slot.
        tabsContainer.removeViews(index, count);
        updateTabStates();
    }

    public void removeAllTabs() {
        tabsContainer.removeAllViews();
        // Clearing customTabs lets the next setViewPager build text tabs from the adapter again.
        customTabs = false;
        currentPosition = 0;
        currentPositionOffset = 0;
        invalidate();
    }

    private TextView createTextTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setTextColor(TEXT_COLOR);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        return tab;
    }

    private void addTabView(View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so adding or removing earlier tabs keeps each
                // tab tied to its current slot.
                int position = tabsContainer.indexOfChild(v);
                // Both listeners run before setCurrentItem, so the pager still reports the page
                // being left; tapping the tab already selected calls them too.
                if (clickTabListener != null) {
                    clickTabListener.onTabClick(v, position);
                }
                notifyLeavingPage(v);
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        // Tabs share any spare width; when they do not fit, each keeps its own width and the row
        // scrolls.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Used for both a tab tap and the start of a swipe, always with the tab of the page being
     * left.
     */
    private void notifyLeavingPage(View tab) {
        if (pagerChangeLis != null) {
            pagerChangeLis.onWidgetClick(tab);
            pagerChangeLis.refreshCurrentPage(tab);
            pagerChangeLis.refreshCurrentList(tab);
            pagerChangeLis.onRefreshClick(tab);
            pagerChangeLis.onTabClick(tab);
        }
    }

    private void updateTabStates() {
        int selected = getCurrentPosition();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Selected state lets custom tab layouts style the current tab; the built-in text tabs
            // also get their colours here.
            tab.setSelected(i == selected);
            if (!customTabs && tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? TEXT_COLOR_SELECTED : TEXT_COLOR);
            }
        }
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Tab left 300 and offset 40 with scrollOffset 104 give scrollX 236; only the first tab at
        // offset 0 skips the subtraction, so the row can rest at 0. HorizontalScrollView.scrollTo
        // keeps the result inside the scroll range.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        int height = getHeight();
        // The canvas is in content coordinates, so the underline spans the whole row, or the
        // strip's width if the row is narrower.
        int contentWidth = Math.max(tabsContainer.getWidth(), getWidth());

        paint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, height - underlineHeight, contentWidth, height, paint);

        // Positions past the last tab, which can happen when tabs were added by hand, draw only
        // the underline.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Slides the line towards the next tab in step with the pager.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // At offset 0.25, with the current tab spanning 0 to 100 and the next 100 to 250, the
            // line spans 25 to 137.5.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(INDICATOR_COLOR);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe, position is the left page and positionOffset the fraction towards
            // the next; the row scrolls by the same fraction of that tab's width.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position,
                        (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // This listener is told before the strip updates its own tab states.
            if (changeBeforeListener != null) {
                changeBeforeListener.onPageChangeBefore(position);
            }
            currentPosition = position;
            currentPositionOffset = 0;
            updateTabStates();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The start of a drag counts as leaving the current page, as a tab tap does; when
            // scrolling settles, the row scrolls so the current tab rests near its left edge.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                int current = pager.getCurrentItem();
                if (current < tabsContainer.getChildCount()) {
                    notifyLeavingPage(tabsContainer.getChildAt(current));
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
