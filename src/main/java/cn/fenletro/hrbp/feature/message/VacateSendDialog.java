package cn.fenletro.hrbp.feature.message;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

/**
 * A bottom-anchored action sheet with up to four option rows and a cancel button. build() must be
 * called before any other setter or show(), because those methods dereference the dialog and views
 * that only build() creates. setItems hides any row whose icon resource is not positive. Tapping a
 * visible row reports its TYPE_* constant to the optional listener and then dismisses the sheet.
 */
public class VacateSendDialog implements View.OnClickListener {
    /**
     * One constant per row, in layout order (my, remind, copy, new). These values are what
     * OnDialogItemClickListener receives.
     */
    public static final int TYPE_MY = 1;
    public static final int TYPE_REMIND = 2;
    public static final int TYPE_COPY = 3;
    public static final int TYPE_NEW = 4;
    private Context context;
    private Dialog dialog;

    private TextView titleText;
    private TextView cancelText;
    private ViewGroup background;
    private LinearLayout myLayout;
    private ImageView icon1;
    private TextView text1;
    private LinearLayout remindLayout;
    private ImageView icon2;
    private TextView text2;
    private LinearLayout copyLayout;
    private ImageView icon3;
    private TextView text3;
    private LinearLayout newLayout;
    private ImageView icon4;
    private TextView text4;
    private Display display;
    private OnDialogItemClickListener listener;

    /**
     * Only the default display is captured here; no views or Dialog exist until build().
     */
    public VacateSendDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public VacateSendDialog build() {

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_vacate_send, null);

        // Setting the minimum width to the display width makes the sheet span the whole screen.
        view.setMinimumWidth(display.getWidth());

        myLayout = (LinearLayout) view.findViewById(R.id.ll_my);
        myLayout.setOnClickListener(this);
        remindLayout = (LinearLayout) view.findViewById(R.id.ll_remind);
        remindLayout.setOnClickListener(this);
        copyLayout = (LinearLayout) view.findViewById(R.id.ll_copy);
        copyLayout.setOnClickListener(this);
        newLayout = (LinearLayout) view.findViewById(R.id.ll_new);
        newLayout.setOnClickListener(this);

        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.txt_title);
        background = (ViewGroup) view.findViewById(R.id.ll_bg);

        icon1 = (ImageView) view.findViewById(R.id.iv1);
        text1 = (TextView) view.findViewById(R.id.tv1);

        icon2 = (ImageView) view.findViewById(R.id.iv2);
        text2 = (TextView) view.findViewById(R.id.tv2);

        icon3 = (ImageView) view.findViewById(R.id.iv3);
        text3 = (TextView) view.findViewById(R.id.tv3);

        icon4 = (ImageView) view.findViewById(R.id.iv4);
        text4 = (TextView) view.findViewById(R.id.tv4);

        // Each call to build() inflates a fresh layout and replaces the previous dialog and view
        // fields.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with x and y offsets of 0 pins the sheet to the bottom-left corner
        // of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * A negative argument keeps that side's current padding. For example, setPadding(-1, 20, -1,
     * 0) changes only the top (to 20) and the bottom (to 0).
     */
    public VacateSendDialog setPadding(int left, int top, int right, int bottom) {
        background.setPadding(left < 0 ? background.getPaddingLeft() : left, top < 0 ? background.getPaddingTop() : top, right < 0 ? background.getPaddingRight() : right, bottom < 0 ? background.getPaddingBottom() : bottom);
        return this;
    }

    /**
     * Each row is visible only when its resource id is greater than 0. Passing resId_3 = 0, for
     * instance, hides the copy row while its text is still set.
     */
    public VacateSendDialog setItems(String string_title, String string_1, int resId_1, String string_2, int resId_2, String string_3, int resId_3, String string_4, int resId_4) {
        titleText.setText(string_title);

        text1.setText(string_1);
        icon1.setImageResource(resId_1);
        myLayout.setVisibility(resId_1 > 0 ? View.VISIBLE : View.GONE);

        text2.setText(string_2);
        icon2.setImageResource(resId_2);
        remindLayout.setVisibility(resId_2 > 0 ? View.VISIBLE : View.GONE);

        text3.setText(string_3);
        icon3.setImageResource(resId_3);
        copyLayout.setVisibility(resId_3 > 0 ? View.VISIBLE : View.GONE);

        text4.setText(string_4);
        icon4.setImageResource(resId_4);
        newLayout.setVisibility(resId_4 > 0 ? View.VISIBLE : View.GONE);

        return this;
    }

    /**
     * Controls whether the back key can cancel the sheet.
     */
    public VacateSendDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }


    /**
     * 设置点击屏幕外部是否dismiss
     */
    public VacateSendDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    /**
     * 设置 条目点击监听
     */
    public VacateSendDialog setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        // A null listener is allowed; onClick then only dismisses.
        this.listener = listener;
        return this;
    }


    public void show() {
        dialog.show();
    }

    /**
     * 判断是否正在展示
     */
    public boolean isShowing() {
        // The null check lets this run before build(), in which case it reports false.
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        // Does nothing before build() or while the sheet is hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the views stored by build(). The listener runs before dismiss,
        // and the cancel button dismisses without notifying the listener.
        int id = v.getId();
        if (id == myLayout.getId()) {
            if (listener != null) {
                listener.onItemClick(TYPE_MY);
            }
            dialog.dismiss();
        } else if (id == remindLayout.getId()) {
            if (listener != null) {
                listener.onItemClick(TYPE_REMIND);
            }
            dialog.dismiss();
        } else if (id == copyLayout.getId()) {
            if (listener != null) {
                listener.onItemClick(TYPE_COPY);
            }
            dialog.dismiss();
        } else if (id == newLayout.getId()) {
            if (listener != null) {
                listener.onItemClick(TYPE_NEW);
            }
            dialog.dismiss();
        } else if (id == cancelText.getId()) {
            dialog.dismiss();
        }
    }

    /**
     * 条目点击监听
     */
    public interface OnDialogItemClickListener {
        /**
         * type is one of TYPE_MY, TYPE_REMIND, TYPE_COPY or TYPE_NEW.
         */
        void onItemClick(int type);
    }

}
