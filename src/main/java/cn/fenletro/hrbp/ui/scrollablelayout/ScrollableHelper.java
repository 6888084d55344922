package cn.fenletro.hrbp.ui.scrollablelayout;

import android.view.View;
import android.widget.AbsListView;

/**
 * Knows the scrollable view of the page currently shown under a ScrollableLayout's header, and
 * whether that view is scrolled to its top.
 */
public class ScrollableHelper {

    /**
     * A page under the header: its list, scroll view or web view.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /**
     * True when there is no scrollable view or it cannot scroll further up.
     */
    boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getFirstVisiblePosition() != 0) {
                return false;
            }
            return list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !view.canScrollVertically(-1);
    }
}
