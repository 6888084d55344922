/**
 * Stand-in for RxEasyHttp's IProgressDialog: makes the dialog that ProgressDialogCallBack shows.
 * Implementors override either getDialog() or its minified name a().
 */
package com.zhouyou.http.subsciber;

import android.app.Dialog;

public interface IProgressDialog {
    /**
     * RxEasyHttp declares getDialog without a body; here an implementor that overrides neither
     * method gives a null dialog.
     */
    default Dialog getDialog() {
        return a();
    }

    default Dialog a() {
        return null;
    }
}
