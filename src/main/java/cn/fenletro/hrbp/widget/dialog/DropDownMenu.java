/*
 * Shows a full-width drop-down popup of single-choice rows under an anchor view and reports the
 * tapped row's key and value to a listener. createPopupWindow must run first, since populateItems
 * and show use the popup and radio group it assigns. populateItems rebuilds the rows from a map
 * and marks the row whose key matches the given key. Tapping a row reports it after a short delay
 * and then closes the popup; every dismissal, by tap or otherwise, ends in the listener's
 * onDismiss2.
 */
package cn.fenletro.hrbp.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.fenletro.hrbp.R;

import java.util.Iterator;
import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 功能描述：向下选择菜单
 */

public class DropDownMenu {
    private Context context;
    private PopupWindow popupWindow;
    private RadioGroup radioGroup;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Shown only on the checked row; unchecked rows always get -1, so set it before populateItems
     * for the initially checked row to use it.
     */
    private int checkedBackgroundColor = -1;

    public DropDownMenu(Context context) {
        this.context = context;
    }

    /**
     * Popup height starts as DensityUtils.d(context) minus otherHeight; on API 24 and up, show
     * replaces it.
     */
    public DropDownMenu createPopupWindow(int otherHeight) {
        View contentView =  LayoutInflater.from(context).inflate(R.layout.v_drop_down_menu, null);
        // A tap on the root itself, outside any row, closes the menu; rows handle their own
        // clicks.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_item_list);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.d(context) - otherHeight);
        popupWindow.setAnimationStyle(R.style.DropDownMenuAnimation);
        popupWindow.setContentView(contentView);
        // Not focusable but outside-touchable, so touches outside the popup dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // The one path every dismissal takes, including the one after a selection, so onDismiss2
        // runs once per close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onDismiss2();
                }
            }
        });
        return this;
    }

    /**
     *
     * @param defItemKey 当前选中项
     * @param items 数据
     */
    public DropDownMenu populateItems(String defItemKey, Map<String, String> items) {
        final Resources resources = context.getResources();
        final int radioBtnH = (int) resources.getDimension(R.dimen.space_96px);
        final int iconWH = (int) resources.getDimension(R.dimen.space_34px);
        final int padding = (int) resources.getDimension(R.dimen.space_24px);
        final int textSize = (int) resources.getDimension(R.dimen.font_30px);
        final int normalTextColor = resources.getColor(R.color.color_14);
        final int checkedTextColor = resources.getColor(R.color.main_color);
        final int lineColor = resources.getColor(R.color.divider_color);

        // Both calls are needed for repeated use: the old selection and rows are dropped before
        // the new ones are built.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        // With a null or empty map the group is left empty and nothing is checked.
        if (items != null && items.size() > 0) {
            // Button ids start at 1 so that 0 can mean no match.
            int index = 1;
            int checkedId = 0;
            Iterator<Map.Entry<String, String>> iterator = items.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                final String key = entry.getKey();
                final String value = entry.getValue();

                final RadioButton radioButton = new RadioButton(context);
                radioButton.setPadding(padding, 0, padding, 0);
                radioButton.setLines(1);
                radioButton.setEllipsize(TextUtils.TruncateAt.END);
                radioButton.setText(value);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                radioButton.setTextColor(normalTextColor);
                radioButton.setButtonDrawable(android.R.color.transparent);// 去掉系统默认选择框
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The 200 ms delay lets the new checked styling show before the callback
                        // runs and the popup closes.
                        radioGroup.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (onItemSelectedListener != null) {
                                    onItemSelectedListener.onItemSelected(key, value);
                                }
                                dismiss();
                            }
                        }, 200);
                    }
                });
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checked row shows a trailing icon iconWH wide and padding tall;
                        // unchecked rows lose it and return to normal text color.
                        Drawable drawable = resources.getDrawable(R.mipmap.icon_fieldwork_poi);
                        drawable.setBounds(0, 0, iconWH, padding);
                        radioButton.setCompoundDrawables(null, null, radioButton.isChecked() ? drawable : null, null);
                        radioButton.setTextColor(radioButton.isChecked()? checkedTextColor : normalTextColor);
                        radioButton.setBackgroundColor(radioButton.isChecked()? checkedBackgroundColor : -1);
                    }
                });
                radioGroup.addView(radioButton, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, radioBtnH));

                // A 1 px divider indented on the left follows each row; dividers keep their own
                // ids and never take part in checking.
                View line = new View(context);
                line.setBackgroundColor(lineColor);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(padding, 0, 0, 0);
                radioGroup.addView(line, layoutParams);

                radioButton.setId(index++);
                // For keys a, b, c with defItemKey "b", buttons get ids 1, 2, 3 and checkedId
                // becomes 2; with no matching key (including a null defItemKey) it stays 0.
                if (key.equals(defItemKey)) {
                    checkedId = radioButton.getId();
                }
            }
            radioGroup.check(checkedId);
        }
        return this;
    }

    public DropDownMenu setCheckedBackgroundColor(int checkedBackgroundColor) {
        this.checkedBackgroundColor = checkedBackgroundColor;
        return this;
    }

    public DropDownMenu setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        return this;
    }

    public void show(View parentView) {
        // From API 24 the popup is resized to reach from the anchor's visible bottom to the
        // screen's bottom, e.g. heightPixels 1920 and rect.bottom 400 give 1520.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            parentView.getGlobalVisibleRect(rect);
            int h = parentView.getResources().getDisplayMetrics().heightPixels - rect.bottom;

            popupWindow.setHeight(h);
            // Placed 1 px below the anchor's bottom edge.
            popupWindow.showAsDropDown(parentView, 0, 1);
        } else {
            popupWindow.showAsDropDown(parentView, 0, 1);
        }
    }

    /**
     * False when createPopupWindow has not been called yet.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Does nothing if the popup was never created or is already closed, so it is safe to call
     * twice.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Implementors override onDismiss2 or onDismiss; the menu calls onDismiss2, which by default
     * passes on to onDismiss.
     */
    public interface OnItemSelectedListener {
        default void onDismiss2() {
            onDismiss();
        }

        default void onDismiss() {
        }

        void onItemSelected(String key, String value);
    }
}
