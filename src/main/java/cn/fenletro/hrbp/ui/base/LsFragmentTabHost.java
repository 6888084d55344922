/*
 * Tab host in which one tag can be marked as non-switching. Selecting that tag goes back to the
 * last real tab, which is remembered in currentTag, while every other tag switches normally and
 * becomes the new current tab.
 */
package cn.fenletro.hrbp.ui.base;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class LsFragmentTabHost extends FragmentTabHost {

    private String noTabChangedTag;
    private String currentTag;

    public LsFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals(noTabChangedTag)) {
            setCurrentTabByTag(currentTag);
        } else {
            super.onTabChanged(tabId);
            currentTag = tabId;
        }
    }

    public void setNoTabChangedTag(String tag) {
        this.noTabChangedTag = tag;
    }

}
