/*
 * build() inflates the shared sheet layout, keeps references to its title, scroll area and item
 * container, and wraps it in a Dialog pinned full width to the bottom of the window. addSheetItem
 * only records items in a list, and show() turns that list into rows through fillItems just before
 * the dialog appears. Every setter that touches titleView or dialog therefore has to come after
 * build(). Calling show() again rebuilds all rows from the current list.
 */
package cn.fenletro.hrbp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that rises from the bottom of the screen, with an optional title and a
 * cancel button. Built in a chain: new ActionSheetDialog(context).build() (also builder())
 * then the setters and items, then show(). Items are numbered from 1 in the order they are added,
 * and a tap on one closes the sheet and passes that number to the item's listener.
 */
public class ActionSheetDialog {

    /**
     * Above this many items the list scrolls inside half the screen height.
     */
    private static final int MAX_VISIBLE_ITEMS = 7;

    /**
     * Kept for inflating, display metrics and creating the rows' views in fillItems.
     */
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private ScrollView itemScroll;
    private LinearLayout itemLayout;
    /**
     * Kept across show() calls; fillItems rebuilds every row from it each time.
     */
    private final List<SheetItem> items = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog; the other setters need it.
     */
    public ActionSheetDialog build() {
        // Inflating with no parent drops the root's own layout size, which the minimum width below
        // makes up for.
        View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tv_action_sheet_title);
        itemScroll = (ScrollView) view.findViewById(R.id.sv_action_sheet_items);
        itemLayout = (LinearLayout) view.findViewById(R.id.ll_action_sheet_items);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_action_sheet_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned further down in build(), but a tap can only happen
                // after show(), by which time it is set.
                dialog.dismiss();
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Forcing the content to at least the screen width keeps the sheet edge to edge.
        view.setMinimumWidth(metrics.widthPixels);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom-left gravity with zero x and y offsets anchors the window to the bottom
            // corner, and MATCH_PARENT stretches it across the screen.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    /**
     * Same as build(), for callers that use this name.
     */
    public ActionSheetDialog builder() {
        return build();
    }

    /**
     * Making the title visible also makes fillItems draw a divider above the first item.
     */
    public ActionSheetDialog setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setTitleLineSpacing(float add, float mult) {
        titleView.setLineSpacing(add, mult);
        return this;
    }

    /**
     * With false, the back key no longer closes the sheet either.
     */
    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        items.add(new SheetItem(text, color, listener));
        return this;
    }

    /**
     * Same as addSheetItem, for callers that use this name.
     */
    public ActionSheetDialog addItem(String text, SheetItemColor color,
                                     OnSheetItemClickListener listener) {
        return addSheetItem(text, color, listener);
    }

    public void show() {
        // Rows are built here rather than when items are added, so items and a title set any time
        // before show() all appear.
        fillItems();
        dialog.show();
    }

    private void fillItems() {
        // Clearing first keeps a second show() from appending a duplicate set of rows.
        itemLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // A 48 dp row in pixels, e.g. 96 px at density 2.0.
        int itemHeight = (int) (48 * density);
        // Only a list of more than seven items gets a fixed height of half the screen, e.g. 960 px
        // on a 1920 px tall display; shorter lists keep the layout's own height.
        if (items.size() > MAX_VISIBLE_ITEMS) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemScroll.getLayoutParams();
            lp.height = context.getResources().getDisplayMetrics().heightPixels / 2;
            itemScroll.setLayoutParams(lp);
        }
        for (int i = 0; i < items.size(); i++) {
            // Captured per row for the click handler, so the first item reports 1.
            final int which = i + 1;
            final SheetItem item = items.get(i);
            // A hairline above every item except a first one with no title over it.
            if (i > 0 || titleView.getVisibility() == View.VISIBLE) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFE5E5E5);
                itemLayout.addView(divider, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
            }
            TextView textView = new TextView(context);
            textView.setText(item.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setGravity(Gravity.CENTER);
            // An item added with a null color is drawn blue.
            textView.setTextColor(item.color == null ? SheetItemColor.Blue.getColor()
                    : item.color.getColor());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs, and an item with a null
                    // listener only closes the sheet.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onItemClick(which);
                        item.listener.onClick(which);
                        item.listener.onSheetItemClick(which);
                    }
                }
            });
            itemLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    /**
     * Told the 1-based number of the chosen item. Implementations override whichever name they
     * use; the sheet calls every one of them.
     */
    public interface OnSheetItemClickListener {
        default void onItemClick(int which) {
        }

        default void onClick(int which) {
        }

        default void onSheetItemClick(int which) {
        }
    }

    /**
     * Text colours for items; Blue is also the fallback for items with no colour.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public int getColor() {
            // Parses the hex string on every call; Color.parseColor accepts the #RRGGBB form used
            // here.
            return Color.parseColor(color);
        }
    }

    /**
     * One addSheetItem call's arguments; color and listener may be null.
     */
    private static class SheetItem {
        final String text;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
