/*
 * Implements the drop-down menu for starting a new group chat. The constructor inflates
 * popup_group_add full screen with a transparent background, focus and outside-touch dismissal. A
 * tap on the background closes it. A tap on the group-add item reports ITEM_GROUP_ADD to the
 * listener, if one is set, and then closes it. toggle shows the window below an anchor or hides it
 * when it is already open.
 */
package cn.fenletro.hrbp.feature.contact.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.fenletro.hrbp.R;

/**
 * 新建群聊弹出菜单
 */
public class GroupAddPopWindow extends PopupWindow {

    /**
     * Codes passed to onPopItemClick; the click handlers wired in the constructor send
     * ITEM_GROUP_ADD.
     */
    public static final int ITEM_FIRST = 1;
    public static final int ITEM_SECOND = 2;
    public static final int ITEM_GROUP_ADD = 3;

    /**
     * May be null; the item handler checks it and still dismisses.
     */
    private PopClickListener clickListener;

    public interface PopClickListener {
        public void onPopItemClick(int which);
    }

    public void setPopClickListener(PopClickListener poplistener) {
        clickListener = poplistener;
    }

    @SuppressLint("InflateParams")
    public GroupAddPopWindow(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载布局
        View popupView = inflater.inflate(R.layout.popup_group_add, null);
        // 设置布局
        setContentView(popupView);
        //设置宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A full-screen size lets the ll_bg background catch taps around the menu.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置支持获取焦点不支持会失效
        setFocusable(true);
        //设置支持点击区域外消失
        setOutsideTouchable(true);
        //刷新pop
        update();
        //透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置进场退场动画
        setAnimationStyle(R.style.AnimationPreview);

        // Tapping the background area closes the menu without notifying the listener.
        popupView.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        popupView.findViewById(R.id.ll_group_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPopItemClick(ITEM_GROUP_ADD);
                }
                dismiss();
            }
        });
    }

    /**
     * Each call flips the visibility, so the same button can open and close the menu.
     */
    public void toggle(View view) {
        if (!isShowing()) {
            // Anchored directly below the view with no offset.
            showAsDropDown(view, 0, 0);
        } else {
            dismiss();
        }
    }
}
