/**
 * Stand-in for FlycoTabLayout's listener.CustomTabEntity: one tab of a CommonTabLayout (title and
 * the selected/unselected icon resources).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
