/*
 * Panel that sizes itself to the keyboard by setting its own layout height, starting from the
 * height saved in KeyBoardSharedPreferences when it is attached. When the keyboard hides while the
 * panel was only held INVISIBLE, it sets itself to GONE.
 */
package cn.fenletro.hrbp.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.widget.kpswitch.util.IPanelHeightTarget;
import cn.fenletro.hrbp.widget.kpswitch.util.KeyBoardSharedPreferences;

/**
 * Panel for full-screen or translucent-status windows, which the keyboard does not resize: it is
 * as tall as the keyboard, so while it is shown (or kept invisible under the keyboard) the content
 * above stays clear of the keyboard. An invisible panel is removed when the keyboard hides.
 */
public class KPSwitchFSPanelLinearLayout extends LinearLayout implements IPanelHeightTarget {

    public KPSwitchFSPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 0 means no height has been saved yet, and the layout height is then left as declared.
        int saved = KeyBoardSharedPreferences.getKeyboardHeight(getContext(), 0);
        if (saved > 0) {
            refreshHeight(saved);
        }
    }

    @Override
    public void refreshHeight(int panelHeight) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are null before the view is added to a parent, and then the height is not
        // applied. An unchanged height skips the relayout.
        if (lp != null && lp.height != panelHeight) {
            lp.height = panelHeight;
            requestLayout();
        }
    }

    @Override
    public void onKeyboardShowing(boolean showing) {
        // A VISIBLE panel is left showing; only the placeholder held INVISIBLE under the keyboard
        // is removed.
        if (!showing && getVisibility() == INVISIBLE) {
            setVisibility(GONE);
        }
    }
}
