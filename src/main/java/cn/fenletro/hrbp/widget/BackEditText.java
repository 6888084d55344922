/*
 * Lets a holder intercept the back key on this field. setBackListener stores a listener, and
 * onKeyPreIme, which runs before the input method sees the key, offers it each back release.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that reports the back key before the soft keyboard takes it, so a dialog holding the
 * field can close itself (and the keyboard) on the first back press.
 */
public class BackEditText extends AppCompatEditText {

    private OnKeyListener backListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener gets each back key release. Returning true consumes it; false lets it go on to
     * the keyboard and the window as usual.
     */
    public void setBackListener(OnKeyListener listener) {
        this.backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is offered, so each back press reaches the listener once.
        if (backListener != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener.onKey(this, keyCode, event)) {
                return true;
            }
        }
        // Keys the listener did not consume, and all other keys, go the usual way.
        return super.onKeyPreIme(keyCode, event);
    }
}
