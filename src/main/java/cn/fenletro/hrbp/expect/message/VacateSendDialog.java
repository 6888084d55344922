/*
 * Bottom action sheet that offers four choices and a cancel button. The caller constructs it with
 * a context, then calls build to inflate the layout and create the Dialog. After that the caller
 * may chain setCancelable, setCanceledOnTouchOutside and setOnDialogItemClickListener, and finally
 * calls show. The setters that touch the dialog and show only work after build, because the dialog
 * is null until then. Tapping a choice passes one of the TYPE_ constants to the listener and
 * closes the sheet.
 */
package cn.fenletro.hrbp.expect.message;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

public class VacateSendDialog implements View.OnClickListener {
    /**
     * The four codes that onClick passes to OnDialogItemClickListener.onItemClick, one for each
     * choice row.
     */
    public static final int TYPE_MY = 1;
    public static final int TYPE_REMIND = 2;
    public static final int TYPE_COPY = 3;
    public static final int TYPE_NEW = 4;

    private Context context;
    private Dialog dialog;
    private Display display;

    private LinearLayout myLayout, remindLayout, copyLayout, newLayout;

    private TextView cancelView;

    private OnDialogItemClickListener listener;

    public VacateSendDialog(Context context) {
        this.context = context;
        // The display is read once, at construction, so that build can size the sheet to its
        // width.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public VacateSendDialog build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_vacate_send, null);

        // A minimum width equal to the display width makes the sheet span the whole screen.
        view.setMinimumWidth(display.getWidth());

        myLayout = (LinearLayout) view.findViewById(R.id.ll_my);
        myLayout.setOnClickListener(this);

        remindLayout = (LinearLayout) view.findViewById(R.id.ll_remind);
        remindLayout.setOnClickListener(this);
        
        copyLayout = (LinearLayout) view.findViewById(R.id.ll_copy);
        copyLayout.setOnClickListener(this);
        
        newLayout = (LinearLayout) view.findViewById(R.id.ll_new);
        newLayout.setOnClickListener(this);
        
        cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this);
        
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Left-bottom gravity with x and y offsets of 0 pins the sheet to the screen's bottom
        // edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public VacateSendDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public VacateSendDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public VacateSendDialog setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if(id == myLayout.getId()) {
    		// If no listener is set, tapping a choice neither reports anything nor closes the
    		// sheet; only cancel closes it then.
    		if (listener != null) {
            	listener.onItemClick(TYPE_MY);
            	dialog.dismiss();
            }
    	} else if (id == remindLayout.getId()) {
    		if (listener != null) {
            	listener.onItemClick(TYPE_REMIND);
            	dialog.dismiss();
            }
    	} else if (id == copyLayout.getId()) {
    		if (listener != null) {
            	listener.onItemClick(TYPE_COPY);
            	dialog.dismiss();
            }
    	} else if (id == newLayout.getId()) {
    		if (listener != null) {
            	listener.onItemClick(TYPE_NEW);
            	dialog.dismiss();
            }
    	} else if (id == cancelView.getId()) {
    		// Cancel closes the sheet whether or not a listener is set, and reports nothing.
    		dialog.dismiss();
    	}
    }

    /**
     * onItemClick receives one of the TYPE_ constants, not a view id.
     */
    public interface OnDialogItemClickListener {
        void onItemClick(int id);
    }

}
