/*
 * Shows a horizontal row of equally wide TextView segments, with at most one selected at a time,
 * and reports clicks on unselected segments to a listener. setSegments rebuilds every child from
 * an array of labels, using the stored text color and background resources; each constructor calls
 * it with two default labels. setStyleResources affects only segments built by a later setSegments
 * call. updateSegment, setSegmentText and setSegmentTextSize change only the current children, and
 * the next rebuild discards those changes. clickSegment goes through the same click path as a real
 * tap.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 自定义控件 由多个TextView构成
 * 用来实现segment效果；使用时 宽高使用默认值即可
 *
 */
public class SegmentView extends LinearLayout {
    /**
     * Current segments in display order; these indexes are the positions passed to the listener
     * and accepted by the index-based methods.
     */
    private List<TextView> segmentViews = new ArrayList<TextView>();
    private Context context;

    /**
     * Public and static, so changing these affects every SegmentView built afterwards; initView
     * passes width and height through DensityUtils.a, and text size is applied as sp.
     */
    public static float segmentWidth = 153.6f;
    public static float segmentHeight = 25.92f;
    public static float segmentTextSize = 12.48f;

    private SegmentViewClickListener clickListener;

    /** 每个Segment 的文字*/
    public String[] segmentTexts = {"SEG1", "SEG2"};
    /** 每个Segment 的背景*/
    public int[] backgroundResIds = {R.drawable.bg_seg_left_selector, R.drawable.bg_seg_right_selector, R.drawable.bg_seg_middle_selector};
    /** 每个Segment 的文字颜色*/
    public int textColorResId = R.color.seg_text_color_selector;

    public SegmentView(Context context) {
        super(context);
        initView(context);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Runs from each constructor after the field initializers, so the default labels and
        // resources are already set.
        setSegments(segmentTexts, new RelativeLayout.LayoutParams(DensityUtils.a(context, segmentWidth), DensityUtils.a(context, segmentHeight)));
    }

    /**
     * 设置style 包含颜色和背景
     * @param textColorResId
     * @param backgroundResIds
     */
    public void setStyleResources(int textColorResId, int[] backgroundResIds) {
        this.textColorResId = textColorResId;
        // Only stores the ids; existing segments keep their look until setSegments is called
        // again.
        this.backgroundResIds = backgroundResIds;
    }

    /**
     * 外部设置segment 的个数与名称
     *
     * @param segments   segment 名称的数组
     * @param layoutSet segment 整体的layout参数
     */
    public void setSegments(String[] segments, RelativeLayout.LayoutParams layoutSet) {
        // Null or empty input returns early and leaves the existing segments in place.
        if (segments == null || segments.length == 0) {
            return;
        }

        segmentViews.clear();
        removeAllViews();
        if (layoutSet != null) {
            this.setLayoutParams(layoutSet);
        }

        int count = segments.length;
        ColorStateList color = getResources().getColorStateList(textColorResId);
        for (int i = 0; i < count; i++) {
            TextView tv = new TextView(context);
            // Width 0, height -1 (MATCH_PARENT) and weight 1 split the row equally among the
            // segments.
            tv.setLayoutParams(new LayoutParams(0, -1, 1));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, segmentTextSize);
            tv.setTextColor(color);

            tv.setText(segments[i]);
            // The first segment takes entry 0, the last takes entry 1 and any between take entry
            // 2; three labels get 0, 2, 1. A single label gets entry 0, so one or two labels need
            // only that many entries.
            if (i == 0) {
                tv.setBackgroundResource(backgroundResIds[0]);
            } else if (i == count - 1) {
                tv.setBackgroundResource(backgroundResIds[1]);
            } else {
                tv.setBackgroundResource(backgroundResIds[2]);
            }
            // Copied into a final local so each click listener reports its own segment index.
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击的View已经是选中状态，不作任何多余响应
                    if (v.isSelected()) {
                        return;
                    }
                    // Selects only the clicked segment and clears all others, so at most one stays
                    // selected.
                    for (int j = 0; j < segmentViews.size(); j++) {
                        TextView segment = segmentViews.get(j);
                        if (v.equals(segment)) {
                            segment.setSelected(true);
                        } else {
                            segment.setSelected(false);
                        }
                    }
                    //响应Listener
                    if (clickListener != null) {
                        clickListener.onSegmentClick(v, position);
                    }
                }
            });

            segmentViews.add(tv);
            addView(tv);
        }

        invalidate();
    }

    /**
     * Restyles one segment in place; an out-of-range index is ignored, and a later setSegments
     * replaces the change.
     */
    public void updateSegment(int index, int bgResId, int textColorResId) {
        if (index < 0 || index >= segmentViews.size()) {
            return;
        }

        TextView textView = segmentViews.get(index);
        if (textView != null) {
            textView.setBackgroundResource(bgResId);
            textView.setTextColor(getResources().getColorStateList(textColorResId));
        }
    }

    /** 模拟按钮点击事件*/
    public void clickSegment(int index) {
        if (index < 0 || index >= segmentViews.size()) {
            return;
        }

        // performClick runs the same handler as a tap, so clicking an already selected index does
        // nothing and does not notify the listener.
        segmentViews.get(index).performClick();
    }

    public void clearSelection(){
        // Deselects every segment without calling the listener, so the next click on any segment
        // is reported.
        for (int j = 0; j < segmentViews.size(); j++) {
            TextView segment = segmentViews.get(j);
            segment.setSelected(false);
        }
    }

    /**
     * 设置segment TextView 的文本内容
     *
     * @param label
     * @param position
     */
    public void setSegmentText(CharSequence label, int position) {
        if (position < 0 || position >= segmentViews.size()) {
            return;
        }

        TextView tv = segmentViews.get(position);
        tv.setText(label);
    }

    public void setSegmentTextSize(int textSize) {
        for (int j = 0; j < segmentViews.size(); j++) {
            TextView segment = segmentViews.get(j);
            // Leaves segmentTextSize unchanged, so segments built by a later setSegments go back
            // to that value.
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * 监听segment
     *
     *
     */
    public interface SegmentViewClickListener {
        //对应点击的View position 在 0 ~ number-1之间
        public void onSegmentClick(View v, int position);
    }

    /**
     * 外部设置 segmentView 的监听
     *
     * @param listener
     */
    public void setOnSegmentViewClickListener(
            SegmentViewClickListener listener) {
        clickListener = listener;
    }
}
