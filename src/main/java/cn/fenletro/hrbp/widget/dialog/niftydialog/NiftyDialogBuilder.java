/*
 * Builds, shows and returns a two-button platform AlertDialog. The left text goes on the negative
 * button and the right text on the positive one, and each DialogInterface click is passed on as a
 * View.OnClickListener call.
 */
package cn.fenletro.hrbp.widget.dialog.niftydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirmation dialogs built on the platform AlertDialog.
 */
public class NiftyDialogBuilder {

    /**
     * A message with two buttons, left and right. Either button closes the dialog and then runs its
     * listener, which may be null; the listener gets the button that was tapped.
     */
    public static AlertDialog showConfirmDialog(Context context, String message,
                                                String leftText, final View.OnClickListener leftListener,
                                                String rightText, final View.OnClickListener rightListener) {
        // The dialog returned is already showing, so a caller can keep it and dismiss it later.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (leftListener != null) {
                            // getButton(which) turns the DialogInterface button constant, here
                            // BUTTON_NEGATIVE, into the Button view handed to the listener.
                            leftListener.onClick(((AlertDialog) d).getButton(which));
                        }
                    }
                })
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (rightListener != null) {
                            // Here which is BUTTON_POSITIVE, so the listener receives the
                            // right-hand Button.
                            rightListener.onClick(((AlertDialog) d).getButton(which));
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
