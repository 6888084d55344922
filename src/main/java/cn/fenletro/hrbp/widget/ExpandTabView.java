/*
 * Builds a row of equal-width text tabs from caller-supplied menu views and shows one menu at a
 * time in a PopupWindow anchored under the row. setValue fills three parallel lists (tabs, menus,
 * menu containers) that share indices. toggle opens a tab's container and records it in openIndex.
 * The popup's dismiss listener clears that state, restores the tab and tells the menu it closed.
 * Every way of closing ends in PopupWindow.dismiss, so that listener is the one place the open
 * state is reset.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter bar: a row of tabs, each opening its own menu view in a drop-down under the bar. A tap
 * on the open tab, a tap outside, or closeView() folds the menu away. Each menu view gets this
 * bar as its tag, so it can close the drop-down itself once a choice is made; a menu that is a
 * MultiLevelMenuViewBaseAction is told when it opens and closes.
 */
public class ExpandTabView extends LinearLayout {

    /**
     * Colour of a tab whose menu is closed; TEXT_COLOR_OPEN, together with the up arrow, marks the
     * tab whose menu is showing.
     */
    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int TEXT_COLOR_OPEN = Color.parseColor("#3FB9F1");

    /**
     * Parallel lists: index i in each belongs to tab i, and setValue rebuilds all three together.
     */
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> menus = new ArrayList<>();
    private final List<FrameLayout> menuContainers = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Index of the tab whose menu is showing, or -1 when none is; set in toggle and reset by the
     * current popup's dismiss listener.
     */
    private int openIndex = -1;

    public ExpandTabView(Context context) {
        this(context, null);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * One tab per title; views.get(i) is the menu of tab i and heights.get(i) the height in pixels
     * of its drop-down.
     */
    public void setValue(List<String> titles, List<View> views, List<Integer> heights) {
        // Dismissing first lets the old popup's listener reset its tab before the lists it reads
        // are cleared.
        closeView();
        removeAllViews();
        tabs.clear();
        menus.clear();
        menuContainers.clear();
        float density = getResources().getDisplayMetrics().density;
        // The number of menu views sets the number of tabs. Missing titles show as empty text and
        // extra titles are ignored. When heights is null or too short, the drop-down wraps its
        // menu.
        for (int i = 0; i < views.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
                // The divider is 0.5dp wide but at least one pixel: at density 1.0 it would
                // truncate to 0, so Math.max keeps 1; at density 3.0, 1.5 truncates to 1.
                LayoutParams dividerParams = new LayoutParams(Math.max(1, (int) (0.5f * density)),
                        (int) (20 * density));
                addView(divider, dividerParams);
            }
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(i < titles.size() ? titles.get(i) : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(TEXT_COLOR);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.title_arrows_down, 0);
            tab.setCompoundDrawablePadding((int) (4 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);

            View menu = views.get(i);
            // The bar itself is the tag, so menu code can read it back and call closeView after a
            // choice.
            menu.setTag(this);
            // A view can have only one parent, so a menu still attached elsewhere, for example to
            // a container from an earlier setValue, is detached before it is added.
            if (menu.getParent() instanceof ViewGroup) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            FrameLayout container = new FrameLayout(getContext());
            container.setBackgroundColor(Color.WHITE);
            int height = heights != null && i < heights.size()
                    ? heights.get(i) : ViewGroup.LayoutParams.WRAP_CONTENT;
            container.addView(menu, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            menus.add(menu);
            menuContainers.add(container);
        }
    }

    public void setMenus(List<String> titles, List<View> views, List<Integer> heights) {
        setValue(titles, views, heights);
    }

    /**
     * Shows title on tab index.
     */
    public void setTitle(String title, int index) {
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).setText(title);
        }
    }

    public void setTabTitle(String title, int index) {
        setTitle(title, index);
    }

    /**
     * Folds the open menu away, if any.
     */
    public void closeView() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void collapse() {
        closeView();
    }

    public void closePopup() {
        closeView();
    }

    private void toggle(int index) {
        if (openIndex == index) {
            closeView();
            return;
        }
        // Dismissing the open popup runs its listener at once, so openIndex and the old tab are
        // already reset before the new index is stored.
        closeView();
        openIndex = index;
        FrameLayout container = menuContainers.get(index);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus, outside touches enabled and a background set, a tap outside the popup or the
        // back key dismisses it; the transparent background draws nothing.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Each listener remembers its own popup and clears popupWindow and openIndex only while
        // that popup is still the current one, so a late dismissal cannot wipe a newer popup's
        // state.
        final PopupWindow shown = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int closed = openIndex;
                if (shown == popupWindow) {
                    openIndex = -1;
                    popupWindow = null;
                }
                markTab(closed, false);
                View menu = menus.get(closed);
                if (menu instanceof MultiLevelMenuViewBaseAction) {
                    ((MultiLevelMenuViewBaseAction) menu).onClose();
                }
            }
        });
        markTab(index, true);
        View menu = menus.get(index);
        if (menu instanceof MultiLevelMenuViewBaseAction) {
            ((MultiLevelMenuViewBaseAction) menu).onOpen();
        }
        // Anchored to the bar and as wide as the window, the popup opens directly below the bar.
        popupWindow.showAsDropDown(this);
    }

    /**
     * Out-of-range indices such as -1 are ignored.
     */
    private void markTab(int index, boolean open) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        TextView tab = tabs.get(index);
        tab.setTextColor(open ? TEXT_COLOR_OPEN : TEXT_COLOR);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                open ? R.mipmap.title_arrows_up : R.mipmap.title_arrows_down, 0);
    }
}
