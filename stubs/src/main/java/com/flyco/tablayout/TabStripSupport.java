/**
 * Part of the FlycoTabLayout stand-in: the row of tab views shared by SlidingTabLayout and
 * CommonTabLayout (TextViews in a horizontal LinearLayout, an indicator line under the selected
 * tab, and an optional red dot per tab).
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class TabStripSupport extends LinearLayout {

    interface OnTabClick {
        void onTabClick(int position);
    }

    int selectColor;
    int unselectColor;
    int indicatorColor;
    boolean spreadEvenly;
    private int current;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabClick onTabClick;

    TabStripSupport(Context context, int selectColor, int unselectColor, boolean spreadEvenly) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        this.selectColor = selectColor;
        this.unselectColor = unselectColor;
        this.indicatorColor = selectColor;
        this.spreadEvenly = spreadEvenly;
    }

    void setOnTabClick(OnTabClick onTabClick) {
        this.onTabClick = onTabClick;
    }

    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    void setTitles(CharSequence[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setPadding(dp(10), 0, dp(10), 0);
            tab.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            View dot = new View(getContext());
            GradientDrawable dotShape = new GradientDrawable();
            dotShape.setShape(GradientDrawable.OVAL);
            dotShape.setColor(0xFFFF4444);
            dot.setBackground(dotShape);
            dot.setVisibility(View.GONE);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END);
            dotParams.topMargin = dp(8);
            tab.addView(dot, dotParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClick != null) {
                        onTabClick.onTabClick(position);
                    }
                }
            });
            LayoutParams lp = spreadEvenly
                    ? new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(tab, lp);
        }
        if (current >= titles.length) {
            current = 0;
        }
        updateSelection(current);
    }

    TextView getTitleView(int position) {
        View tab = getChildAt(position);
        return tab == null ? null : (TextView) ((FrameLayout) tab).getChildAt(0);
    }

    View getDotView(int position) {
        View tab = getChildAt(position);
        return tab == null ? null : ((FrameLayout) tab).getChildAt(1);
    }

    int getCurrent() {
        return current;
    }

    void updateSelection(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = getTitleView(i);
            boolean selected = i == position;
            title.setTextColor(selected ? selectColor : unselectColor);
            title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            getChildAt(i).setSelected(selected);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(current);
        if (tab == null) {
            return;
        }
        indicatorPaint.setColor(indicatorColor);
        int height = dp(2);
        int width = Math.min(tab.getWidth(), dp(24));
        int left = tab.getLeft() + (tab.getWidth() - width) / 2;
        canvas.drawRect(left, getHeight() - height, left + width, getHeight(), indicatorPaint);
    }
}
