/** Stand-in for ImmersionBar 2.x: makes an activity's status bar see-through through the window flags. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private boolean transparentStatusBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar transparentStatusBar() {
        transparentStatusBar = true;
        return this;
    }

    /**
     * Applies the settings: with transparentStatusBar the window gets FLAG_TRANSLUCENT_STATUS and
     * a transparent status bar colour, so the content is laid out under the status bar.
     */
    public void init() {
        if (!transparentStatusBar) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Nothing is held per activity, so there is nothing to release. */
    public void destroy() {
    }
}
