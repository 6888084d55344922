/*
 * Shows a wrap-content popup with two items: a remind item, whose label comes from the
 * constructor, and a complete item. Each tap first reports to the PopClickListener, if one is set,
 * and then dismisses the popup. toggleDropDown opens it below an anchor, or closes it when it is
 * already showing.
 */
package cn.fenletro.hrbp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class MailDetailPopWindow extends PopupWindow {

    private PopClickListener listener;
    /**
     * Kept only so toggleDropDown can call DensityUtils.a.
     */
    private Activity ctx;

    public static interface PopClickListener {
        void onRemindClick();
        void onCompleteClick();
    }

    /**
     * The listener is read when an item is tapped, so it can be set or replaced at any time after
     * construction.
     */
    public void setPopClickListener(PopClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public MailDetailPopWindow(Activity activity2, String text) {
        this.ctx = activity2;
        // 获取自定义布局文件popup_mail_detail.xml的视图
        LayoutInflater inflater = (LayoutInflater) activity2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_mail_detail, null);

        // 设置自定义布局文件视图
        setContentView(view);

        // 设置宽度
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置高度
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置其他属性
        setFocusable(true);
        // 允许响应外部区域的点击
        setOutsideTouchable(true);
        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置背景
        setBackgroundDrawable(dw);
        // 设置动画效果
        setAnimationStyle(R.style.AnimationPreview);
        // PopupWindow中添加控件的自定义事件处理，如：点击某个button
        TextView tvRemind = (TextView) view.findViewById(R.id.tv_remind);
        TextView tvComplete = (TextView) view.findViewById(R.id.tv_complete);

        tvRemind.setText(text);
        tvRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemindClick();
                }

                dismiss();
            }
        });
        tvComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onCompleteClick();
                }
                dismiss();
            }
        });

    }

    public void toggleDropDown(View anchor) {

        if (!isShowing()) {
            // showAsDropDown offsets from the anchor's bottom-left corner, so an x of the anchor
            // width minus DensityUtils.a(ctx, 100.0F) puts the popup's left edge that far left of
            // the anchor's right edge; the y offset moves it down by DensityUtils.a(ctx, 15.0F).
            showAsDropDown(anchor,
                    -DensityUtils.a(ctx, 100.0F) + anchor.getWidth(),
                    DensityUtils.a(ctx, 15.0F));
        } else {
            dismiss();
        }
    }
}
