/*
 * Static helpers that forward straight to AlertPopup's titled variants. The two-button form always
 * passes false for cancelable, and showConfirm is that same two-button call under another name.
 */
package cn.fenletro.hrbp.widget.popup;

import android.app.Activity;
import android.view.View;

/**
 * Shortcuts for a titled alert with one or two buttons, shown through AlertPopup. Each button runs
 * its listener, which may be null, and then closes the alert.
 */
public class SimplePopup {

    /**
     * Title, message and two buttons. A tap on the backdrop does not close it, so the answer is
     * always one of the two buttons.
     */
    public static void show(Activity activity, String title, String message,
                            String leftText, View.OnClickListener leftListener,
                            String rightText, View.OnClickListener rightListener) {
        AlertPopup.showWithTitleTwoButtons(activity, title, message, leftText, leftListener,
                rightText, rightListener, false);
    }

    /**
     * Title, message and one button. cancelable lets a tap on the backdrop close it.
     */
    public static void show(Activity activity, String title, String message,
                            String buttonText, View.OnClickListener listener, boolean cancelable) {
        // cancelable goes to AlertPopup unchanged, so this one-button form is the only helper here
        // whose backdrop can close the alert.
        AlertPopup.showWithTitle(activity, title, message, buttonText, listener, cancelable);
    }

    /**
     * Delegates to the two-button show, so the backdrop never closes a confirm either and the user
     * must pick one of the two buttons.
     */
    public static void showConfirm(Activity activity, String title, String message,
                                   String leftText, View.OnClickListener leftListener,
                                   String rightText, View.OnClickListener rightListener) {
        show(activity, title, message, leftText, leftListener, rightText, rightListener);
    }
}
