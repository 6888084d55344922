/**
 * Stand-in for FlycoTabLayout's CommonTabLayout: a row of equal-width tabs from a list of
 * CustomTabEntity (titles only; the icons are not drawn), with an OnTabSelectListener, the current
 * tab, and a red dot per tab: c(position) shows it and d(position) hides it (the minified names the
 * app calls).
 */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {

    private final TabStripSupport strip;
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strip = new TabStripSupport(context, 0xFF3F8CFF, 0xFF666666, true);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        strip.setOnTabClick(new TabStripSupport.OnTabClick() {
            @Override
            public void onTabClick(int position) {
                if (strip.getCurrent() != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        if (tabEntitys == null || tabEntitys.size() == 0) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        tabEntities.clear();
        tabEntities.addAll(tabEntitys);
        CharSequence[] titles = new CharSequence[tabEntities.size()];
        for (int i = 0; i < titles.length; i++) {
            String title = tabEntities.get(i).getTabTitle();
            titles[i] = title == null ? "" : title;
        }
        strip.setTitles(titles);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        if (currentTab < 0 || currentTab >= strip.getChildCount()) {
            return;
        }
        strip.updateSelection(currentTab);
    }

    public int getCurrentTab() {
        return strip.getCurrent();
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    /** Shows the red dot on the tab at position (minified showDot). */
    public void c(int position) {
        View dot = strip.getDotView(position);
        if (dot != null) {
            dot.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the red dot on the tab at position (minified hideMsg). */
    public void d(int position) {
        View dot = strip.getDotView(position);
        if (dot != null) {
            dot.setVisibility(View.GONE);
        }
    }

    /** True when the red dot of the tab at position shows. */
    public boolean isDotShown(int position) {
        View dot = strip.getDotView(position);
        return dot != null && dot.getVisibility() == View.VISIBLE;
    }

    /** The title view of the tab at position (null if none). */
    public android.widget.TextView getTitleView(int position) {
        return strip.getTitleView(position);
    }
}
