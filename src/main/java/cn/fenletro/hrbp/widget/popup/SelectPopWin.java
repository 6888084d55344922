/*
 * Shows a full-screen PopupWindow with a wheel picker over the values of a key-to-label map and
 * reports the key of the chosen label. The Builder holds text, colors and sizes with defaults; the
 * constructor copies them, flattens the map into parallel keys and values lists via setData, then
 * builds the views, so the picker receives the values and starting index already computed.
 * showAtBottom slides the picker area up after showing, and dismissWithAnimation slides it down
 * and dismisses when the slide ends. Confirm reports keys.get(selectedIndex) before closing, while
 * cancel or a tap on the empty backdrop closes without reporting.
 */
package cn.fenletro.hrbp.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.pickview.LoopListener;
import cn.fenletro.hrbp.widget.pickview.LoopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPopWin extends PopupWindow implements View.OnClickListener {

    private String title;
    private String cancelText;
    private String confirmText;
    private Context context;
    public TextView titleView;
    public TextView cancelView;
    public TextView confirmView;
    public View toolbar;
    public LoopView loopView;
    public View pickerContainer;
    /**
     * Index into keys and values; set by setData for the preselected key and then by each picker
     * scroll.
     */
    private int selectedIndex = 0;
    public View rootView;

    /**
     * Parallel lists: keys.get(i) is the map key whose label is values.get(i).
     */
    List<String> keys = new ArrayList<>();
    List<String> values = new ArrayList<>();

    private OnItemSelectedListener listener;

    private int titleColor;
    private int cancelColor;
    private int confirmColor;
    private float textSize;
    private float pickerTextSize;

    public interface OnItemSelectedListener {
        void onItemSelected(String key);
    }

    public static class Builder {
        private Context context;
        private OnItemSelectedListener listener;
        private String title = "";
        private String cancelText = "取消";
        private String confirmText = "完成";
        private String selectedKey;
        /**
         * The default HashMap has no defined iteration order, so pass a LinkedHashMap to setData
         * to control row order.
         */
        private Map<String, String> data = new HashMap<>();
        private int titleColor = Color.parseColor("#000000");
        private int cancelColor = Color.parseColor("#999999");
        private int confirmColor = Color.parseColor("#0A8CE6");
        /**
         * textSize goes to TextView.setTextSize(float), which reads it in sp.
         */
        private float textSize = 15.36f;
        private float pickerTextSize = 21.12f;

        public Builder(Context context, OnItemSelectedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setSelectedKey(String key) {
            this.selectedKey = key;
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data = data;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setPickerTextSize(float pickerTextSize) {
            this.pickerTextSize = pickerTextSize;
            return this;
        }

        public SelectPopWin build() {
            return new SelectPopWin(this);
        }
    }

    public SelectPopWin(Builder builder) {
        this.title = builder.title;
        this.cancelText = builder.cancelText;
        this.confirmText = builder.confirmText;
        this.context = builder.context;
        this.listener = builder.listener;
        this.titleColor = builder.titleColor;
        this.cancelColor = builder.cancelColor;
        this.confirmColor = builder.confirmColor;
        this.textSize = builder.textSize;
        this.pickerTextSize = builder.pickerTextSize;
        // setData must run before initView, which hands values and selectedIndex to the picker.
        setData(builder.selectedKey, builder.data);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_select_picker, null);
        toolbar = rootView.findViewById(R.id.container_toolbar);
        titleView = (TextView) rootView.findViewById(R.id.pop_hint_title);
        cancelView = (TextView) rootView.findViewById(R.id.btn_cancel);
        confirmView = (TextView) rootView.findViewById(R.id.btn_confirm);
        loopView = (LoopView) rootView.findViewById(R.id.picker_year);
        pickerContainer = rootView.findViewById(R.id.container_picker);

        cancelView.setText(cancelText);
        confirmView.setText(confirmText);

        cancelView.setTextColor(cancelColor);
        confirmView.setTextColor(confirmColor);
        cancelView.setTextSize(textSize);
        confirmView.setTextSize(textSize);

        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(textSize);

        loopView.disableLoop();
        loopView.setTextSize(pickerTextSize);
        loopView.setColors(0xff333333, 0xff999999, 0xfff5f5f5);

        loopView.setTextGravity(Gravity.CENTER);
        // values is created as an ArrayList, so this cast succeeds.
        loopView.setArrayList((ArrayList<String>) values);
        // Starts the wheel on the index found for the preselected key, or 0 when none matched.
        loopView.setInitPosition(selectedIndex);

        loopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // Only stores the index; nothing is reported until confirm is tapped.
                selectedIndex = item;
            }
        });

        // The toolbar gets a listener with no matching branch in onClick, so its taps are consumed
        // instead of reaching rootView and closing the popup.
        toolbar.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // The root fills the screen, so taps outside the toolbar and picker reach it and close the
        // popup.
        rootView.setOnClickListener(this);

        setTouchable(true);
        setFocusable(true);

        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);

        // FILL_PARENT equals MATCH_PARENT, so the window covers the whole screen.
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.FILL_PARENT);
    }

    public void setData(String selectedKey, Map<String, String> data) {
        keys.clear();
        values.clear();
        int i = 0;
        // Rows follow the map's iteration order; for example a LinkedHashMap {a=A, b=B} with
        // selectedKey b gives keys [a, b], values [A, B] and selectedIndex 1.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
            // When no key matches, selectedIndex keeps its previous value, 0 for a fresh popup.
            if (entry.getKey().equals(selectedKey))
                selectedIndex = i;
            i++;
        }
    }

    public void showAtBottom(Activity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            // Moves from one own height below its place up to its place, so the picker slides in
            // from the bottom edge.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Started after showAtLocation so the container is already attached to the shown
            // window.
            pickerContainer.startAnimation(animation);
        }
    }

    public void dismissWithAnimation() {
        // Reverse of the show slide: from its place down by its own height.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only when the slide ends keeps the window visible while the picker
                // moves out.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pickerContainer.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v == rootView || v == cancelView) {
            dismissWithAnimation();
        } else if (v == confirmView) {
            // The bounds check means an empty map closes the popup without a callback.
            if (listener != null && selectedIndex < keys.size())
                listener.onItemSelected(keys.get(selectedIndex));
            dismissWithAnimation();
        }
    }

    public static void showPicker(Activity context, Map<String, String> data, String key, OnItemSelectedListener listener) {
        // The views are inflated with the application context; the activity is needed only as the
        // window to show over in showAtBottom. Setter order does not matter, since build() reads
        // every field at once.
        SelectPopWin selectPopWin = new Builder(AppContext.getInstance(), listener)
                .setTitle("")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setTextSize(15.36f)
                .setPickerTextSize(21.12f)
                .setCancelColor(Color.parseColor("#999999"))
                .setConfirmColor(Color.parseColor("#0A8CE6"))
                .setData(data)
                .setSelectedKey(key)
                .build();
        selectPopWin.showAtBottom(context);
    }
}
