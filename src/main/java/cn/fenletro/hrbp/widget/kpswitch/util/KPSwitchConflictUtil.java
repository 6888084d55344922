/*
 * Toggles the bottom area between a panel and the soft keyboard. attach wires a switch view to
 * flip direction based on the panel's current visibility. showPanel and showKeyboard each pair a
 * KeyboardUtil call with a visibility change on the panel.
 */
package cn.fenletro.hrbp.widget.kpswitch.util;

import android.view.View;

/**
 * Switches the bottom area between the soft keyboard and a panel (for example the voice input
 * panel) so that only one of them shows.
 */
public class KPSwitchConflictUtil {

    /**
     * A tap on switchView shows the panel when it is not showing, otherwise the keyboard for
     * focusView; the listener then hears which way it went (true: to the panel).
     */
    public static void attach(final View panelLayout, View switchView, final View focusView,
                              final SwitchClickListener listener) {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both INVISIBLE and GONE count as not showing, so the tap goes to the panel; only
                // a VISIBLE panel sends it to the keyboard.
                boolean switchToPanel = panelLayout.getVisibility() != View.VISIBLE;
                if (switchToPanel) {
                    showPanel(panelLayout);
                } else {
                    showKeyboard(panelLayout, focusView);
                }
                // The listener may be null and is called only after the switch has been made.
                if (listener != null) {
                    listener.onClickSwitch(v, switchToPanel);
                }
            }
        });
    }

    /**
     * Hides the keyboard and shows the panel in its place.
     */
    public static void showPanel(View panelLayout) {
        KeyboardUtil.hideKeyboard(panelLayout);
        panelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the keyboard for focusView. The panel is made invisible but keeps its room, which the
     * keyboard then covers; it is removed when the keyboard hides (see the panel's
     * onKeyboardShowing).
     */
    public static void showKeyboard(View panelLayout, View focusView) {
        KeyboardUtil.showKeyboard(focusView);
        // A GONE panel stays GONE; only a VISIBLE one is switched to INVISIBLE so it keeps its
        // room under the keyboard.
        if (panelLayout.getVisibility() == View.VISIBLE) {
            panelLayout.setVisibility(View.INVISIBLE);
        }
    }

    public interface SwitchClickListener {
        void onClickSwitch(View view, boolean switchToPanel);
    }
}
