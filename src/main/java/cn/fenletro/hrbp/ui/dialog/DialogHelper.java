package cn.fenletro.hrbp.ui.dialog;

import android.app.Activity;

import cn.fenletro.hrbp.R;

/**
 * Builds the app's dialogs.
 */
public class DialogHelper {

    /**
     * A wait dialog (spinner and message) for the activity, not yet shown.
     */
    public static WaitDialog getWaitDialog(Activity activity, String message) {
        WaitDialog dialog = new WaitDialog(activity, R.style.DialogWait);
        dialog.setMessage(message);
        return dialog;
    }
}
