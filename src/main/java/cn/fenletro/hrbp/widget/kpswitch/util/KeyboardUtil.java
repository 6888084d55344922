/*
 * Wraps InputMethodManager to show or hide the keyboard for a view. It also measures the keyboard
 * by comparing the root view's height with the bottom of the visible display frame on every global
 * layout. Each attach call registers a new listener on the content view's observer and returns it.
 * The listener keeps its last height and showing state in its own fields.
 */
package cn.fenletro.hrbp.widget.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and watches an activity's window to tell when the keyboard
 * comes and goes and how tall it is.
 */
public class KeyboardUtil {

    /**
     * A drop of the visible window bottom smaller than this many dp is not taken for a keyboard
     * (a navigation or status bar change).
     */
    private static final int MIN_KEYBOARD_DP = 80;

    public static void showKeyboard(View view) {
        // Focus is requested first so that showSoftInput is asked for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Watches the activity's content view. Each time the keyboard shows its height is saved and
     * given to the target; each change of showing goes to the target and then to the listener.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity,
            final IPanelHeightTarget target, final OnKeyboardShowingListener listener) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final Context context = activity.getApplicationContext();
        final int minHeight = (int) (MIN_KEYBOARD_DP * activity.getResources().getDisplayMetrics().density);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                // The space below the visible frame: a 2000 px root whose visible frame ends at
                // 1200 gives 800.
                int keyboardHeight = content.getRootView().getHeight() - visible.bottom;
                // Strictly greater than minHeight, so a gap exactly equal to 80 dp still counts as
                // hidden.
                boolean nowShowing = keyboardHeight > minHeight;
                // Only a new height while showing is saved and sent, so repeated layouts with the
                // same keyboard do not rewrite preferences. lastHeight starts at 0, so the first
                // keyboard always counts.
                if (nowShowing && keyboardHeight != lastHeight) {
                    lastHeight = keyboardHeight;
                    KeyBoardSharedPreferences.save(context, keyboardHeight);
                    if (target != null) {
                        target.refreshHeight(keyboardHeight);
                    }
                }
                // The target hears the change before the listener, and neither hears anything on
                // layouts that leave the state as it was.
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (target != null) {
                        target.onKeyboardShowing(showing);
                    }
                    if (listener != null) {
                        listener.onKeyboardShowing(showing);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Returned so the caller can remove it from the observer; this method never removes it.
        return layoutListener;
    }

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }
}
