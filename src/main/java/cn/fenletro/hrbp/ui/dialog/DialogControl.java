package cn.fenletro.hrbp.ui.dialog;

/**
 * A host (activity) that shows one wait dialog on behalf of its pages.
 */
public interface DialogControl {

    WaitDialog showWaitDialog();

    WaitDialog showWaitDialog(int resid);

    WaitDialog showWaitDialog(String text);

    void dismissWaitDialog();
}
