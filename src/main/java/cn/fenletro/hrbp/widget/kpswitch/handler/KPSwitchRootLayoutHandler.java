/*
 * Detects the soft keyboard from how the root view's offered height changes from one measure to
 * the next, for a root layout that calls handleBeforeMeasure before every measure. The first call,
 * and any call with a new width, only records the size. After that, a shrink of at least
 * minKeyboardHeight while not showing marks the keyboard as shown, sizes the first panel found in
 * the root to the shrink and hides it. A growth of the same size clears the mark and tells the
 * panel. oldWidth, oldHeight and keyboardShowing carry this state between calls.
 */
package cn.fenletro.hrbp.widget.kpswitch.handler;

import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.widget.kpswitch.util.IPanelHeightTarget;

/**
 * Used by the KPSwitchRoot layouts when the window resizes for the keyboard: a root that shrinks
 * by at least a keyboard's height means the keyboard came up, growing back means it went away. The
 * first IPanelHeightTarget inside the root takes the keyboard's height, hears the change, and is
 * hidden while the keyboard is up so the two never show together.
 */
public class KPSwitchRootLayoutHandler {

    private static final int MIN_KEYBOARD_DP = 80;

    private final View root;
    private final int minKeyboardHeight;
    private int oldWidth = -1;
    private int oldHeight = -1;
    private boolean keyboardShowing;

    public KPSwitchRootLayoutHandler(View root) {
        this.root = root;
        // 80 dp in pixels, truncated toward zero; for example, density 3 gives 240 px.
        this.minKeyboardHeight = (int) (MIN_KEYBOARD_DP * root.getResources().getDisplayMetrics().density);
    }

    /**
     * Called before each measure with the size the parent offers.
     */
    public void handleBeforeMeasure(int width, int height) {
        // A width change, such as a rotation, resets the baseline, so the height change that comes
        // with it is never read as the keyboard.
        if (oldHeight < 0 || width != oldWidth) {
            oldWidth = width;
            oldHeight = height;
            return;
        }
        // Positive when the root shrank: an offer of 2000 px followed by 1200 px gives 800.
        int delta = oldHeight - height;
        oldHeight = height;
        if (delta == 0) {
            return;
        }
        IPanelHeightTarget panel = findPanel(root);
        // Smaller changes match neither branch but still became the new baseline above.
        if (delta >= minKeyboardHeight && !keyboardShowing) {
            keyboardShowing = true;
            if (panel != null) {
                panel.refreshHeight(delta);
                if (((View) panel).getVisibility() == View.VISIBLE) {
                    ((View) panel).setVisibility(View.INVISIBLE);
                }
                panel.onKeyboardShowing(true);
            }
        } else if (-delta >= minKeyboardHeight && keyboardShowing) {
            keyboardShowing = false;
            if (panel != null) {
                panel.onKeyboardShowing(false);
            }
        }
    }

    /**
     * Depth-first search with children in index order; the view itself is checked first. Returns
     * null when no view in the tree implements IPanelHeightTarget. The caller casts the result to
     * View, so targets are expected to be views.
     */
    private static IPanelHeightTarget findPanel(View view) {
        if (view instanceof IPanelHeightTarget) {
            return (IPanelHeightTarget) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                IPanelHeightTarget panel = findPanel(group.getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }
}
