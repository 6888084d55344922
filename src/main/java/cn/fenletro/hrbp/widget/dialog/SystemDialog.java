/*
 * Opens a system alert dialog with a title, a single-choice list and a confirm button, and passes
 * the chosen index to a listener when confirm is pressed. A private listener records the last
 * tapped index; it starts at 0 to match the item checked first, so confirming without tapping
 * reports 0. Closing the dialog any other way does not call the listener.
 */
package cn.fenletro.hrbp.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 功能描述：系统弹框
 */

public class SystemDialog {
    public interface OnConfirmClickListener {
        void onConfirm(int which);
    }

    public static void showSingleChoiceDialog(Context context, String title, String[] items, final OnConfirmClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
        builder.setSingleChoiceItems(items, 0, choiceListener);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm(choiceListener.getSelectedIndex());
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Holds the index of the most recently tapped list item for the confirm handler to read.
     */
    private static class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        private int selectedIndex;
        public ChoiceOnClickListener() {
            selectedIndex = 0;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            selectedIndex = which;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }
}
