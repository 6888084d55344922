/*
 * Shows the options of one field in the same bottom-sheet layout as ActionSheetDialog and reports
 * the picked key and text to a listener. build() creates the dialog and keeps view references.
 * Unlike ActionSheetDialog, setItems builds the rows at once and stores each option's key as its
 * row's view tag; markSelected then colours rows by comparing those tags with selectedKey. A tap
 * updates selectedKey, recolours, dismisses and calls the listener, so showing the same instance
 * again highlights the new choice.
 */
package cn.fenletro.hrbp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import java.util.Map;

/**
 * A bottom sheet that lists the options of one field (key to display text) and reports the one
 * picked. The option whose key is the current value is shown highlighted. Built in a chain like
 * ActionSheetDialog: new ChooseTypeDialog(context).build(), setters, then show().
 */
public class ChooseTypeDialog {

    private static final int MAX_VISIBLE_ITEMS = 7;
    /**
     * Text colour of every row whose key is not selectedKey.
     */
    private static final int COLOR_NORMAL = 0xFF333333;
    /**
     * Text colour of the row whose key equals selectedKey.
     */
    private static final int COLOR_SELECTED = 0xFF037BFF;

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private ScrollView itemScroll;
    private LinearLayout itemLayout;
    /**
     * May be null, in which case no row is highlighted.
     */
    private String selectedKey;
    /**
     * May stay null; a tap then only moves the mark and closes the sheet.
     */
    private OnTypeChooseDialogResultClickListener resultListener;

    public ChooseTypeDialog(Context context) {
        this.context = context;
    }

    public ChooseTypeDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tv_action_sheet_title);
        itemScroll = (ScrollView) view.findViewById(R.id.sv_action_sheet_items);
        itemLayout = (LinearLayout) view.findViewById(R.id.ll_action_sheet_items);
        // Cancel only dismisses: the listener is not called and selectedKey is kept.
        view.findViewById(R.id.tv_action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Forcing the content to at least the screen width keeps the sheet edge to edge after
        // inflating with no parent.
        view.setMinimumWidth(metrics.widthPixels);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom-left gravity with zero offsets and MATCH_PARENT width pins the sheet full
            // width to the bottom.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ChooseTypeDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ChooseTypeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Unlike ActionSheetDialog, a visible title changes no dividers here, because every row
     * already gets one above it.
     */
    public ChooseTypeDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * One row per entry, in the map's order. selectedKey marks the current value; a later choice
     * moves the mark.
     */
    public ChooseTypeDialog setItems(String selectedKey, Map<String, String> options) {
        // Stored before the rows are built so the markSelected call at the end can colour them.
        this.selectedKey = selectedKey;
        // Calling setItems again replaces the rows instead of appending to them.
        itemLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        int itemHeight = (int) (48 * density);
        // More than seven options fixes the list at half the screen height, so it scrolls.
        if (options.size() > MAX_VISIBLE_ITEMS) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemScroll.getLayoutParams();
            lp.height = context.getResources().getDisplayMetrics().heightPixels / 2;
            itemScroll.setLayoutParams(lp);
        }
        // Row order is the map's iteration order: a LinkedHashMap keeps insertion order, while a
        // HashMap gives no fixed order.
        for (final Map.Entry<String, String> option : options.entrySet()) {
            // A divider precedes every row, the first included.
            View divider = new View(context);
            divider.setBackgroundColor(0xFFE5E5E5);
            itemLayout.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));

            TextView textView = new TextView(context);
            // The key as tag lets markSelected find the row without a separate list; dividers
            // carry no tag.
            textView.setTag(option.getKey());
            textView.setText(option.getValue());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark moves before dismissing so the colours are already right if this
                    // dialog is shown again.
                    ChooseTypeDialog.this.selectedKey = option.getKey();
                    markSelected();
                    dialog.dismiss();
                    if (resultListener != null) {
                        resultListener.onTypeChosen(option.getKey(), option.getValue());
                    }
                }
            });
            itemLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // With keys "1", "2" and "3" and selectedKey "2", the second row turns blue and the others
        // dark grey.
        markSelected();
        return this;
    }

    /**
     * The click handler reads this field at tap time, so it may be set before or after setItems.
     */
    public ChooseTypeDialog setResultListener(OnTypeChooseDialogResultClickListener listener) {
        this.resultListener = listener;
        return this;
    }

    public boolean isShowing() {
        // Lets a caller check before calling show() on an open dialog.
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Walks every child; dividers are plain Views and fail the instanceof test, so only option
     * rows are recoloured. A row is marked only if it has a tag equal to selectedKey, so a null
     * selectedKey marks none.
     */
    private void markSelected() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            View child = itemLayout.getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = child.getTag() != null && child.getTag().equals(selectedKey);
                ((TextView) child).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    public interface OnTypeChooseDialogResultClickListener {
        /**
         * @param key  the chosen option's key
         * @param text its display text
         */
        void onTypeChosen(String key, String text);
    }
}
