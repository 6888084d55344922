/*
 * Callback that the keyboard watchers use to size a panel to the keyboard and to report whether it
 * shows.
 */
package cn.fenletro.hrbp.widget.kpswitch.util;

/**
 * A panel that sits where the soft keyboard appears: it takes the keyboard's height and hears when
 * the keyboard shows or hides.
 */
public interface IPanelHeightTarget {

    void refreshHeight(int panelHeight);

    void onKeyboardShowing(boolean showing);
}
