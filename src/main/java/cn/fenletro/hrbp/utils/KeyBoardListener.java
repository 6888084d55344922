/*
 * Resizes an activity's root content view to the visible window area after each global layout and
 * reports whether the soft keyboard looks open. attachLayoutListener takes the first child of the
 * content frame, registers a layout callback on it and keeps its layout params. Each callback runs
 * checkKeyboardState, which sets the view height, requests a layout and notifies the optional
 * listener.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.fenletro.hrbp.AppContext;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * KeyboardListener
 */
public class KeyBoardListener {

    /**
     * Visible height from the previous check; it starts at 0, so the first layout pass always
     * counts as a change.
     */
    private int lastVisibleHeight;
    private Activity activity;
    private OnKeyBoardChangeListener changeListener;

    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    public KeyBoardListener(Activity context) {
        this.activity = context;
    }

    public void clearActivity() {
        this.activity = null;
    }

    /**
     * Must run after the activity's content view is set and before clearActivity; the params cast
     * assumes the content frame holds the view directly.
     */
    public void attachLayoutListener() {
        FrameLayout frameLayout = (FrameLayout) this.activity.findViewById(android.R.id.content);
        this.contentView = frameLayout.getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        checkKeyboardState();
                    }
                });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
    }

    private void checkKeyboardState() {
        int visibleHeight = getVisibleHeight();

        if (visibleHeight != lastVisibleHeight) {
            // Height hidden below the visible frame, measured against the whole root view.
            int diffHeight = contentView.getRootView().getHeight() - visibleHeight;
            // The keyboard counts as open when more than a quarter of the root is hidden, e.g.
            // root 1920 and visible 1100 give a diff of 820, which is above 480.
            if (diffHeight > (contentView.getRootView().getHeight() / 4)) {
                //相差的高度如果大于这个值的话，就说明键盘被展开
                contentLayoutParams.height = visibleHeight;

                if (changeListener != null) {
                    changeListener.onKeyBoardChanged(true, diffHeight);
                }
            } else {
                // Both branches fit the content to the visible height, so the view grows back once
                // the keyboard closes.
                contentLayoutParams.height = visibleHeight;
                if (changeListener != null) {
                    changeListener.onKeyBoardChanged(false, diffHeight);

                }
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the visible window frame plus DensityUtils.e for the app context.
        return (r.bottom - r.top) + DensityUtils.e(AppContext.getInstance());
    }

    public void setChangeListener(OnKeyBoardChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    public interface OnKeyBoardChangeListener {
        void onKeyBoardChanged(boolean isShowing, int diff);
    }

}
