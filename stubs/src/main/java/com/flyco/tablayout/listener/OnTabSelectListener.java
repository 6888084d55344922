/**
 * Stand-in for FlycoTabLayout's listener.OnTabSelectListener: told when a tab is tapped
 * (onTabSelect for a new tab, onTabReselect for the current one).
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
