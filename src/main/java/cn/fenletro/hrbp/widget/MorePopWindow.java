/*
 * Shows a wrap-content popup menu with three rows, each mapped to one of the TYPE constants.
 * Tapping a row passes that constant to PopClickListener.onMenuItemSelected when a listener is
 * set, and then dismisses the popup. toggleDropDown shows it under an anchor, or hides it if it is
 * already visible.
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
import android.widget.RelativeLayout;

import cn.fenletro.hrbp.R;

public class MorePopWindow extends PopupWindow{
    // 普通聊天
    public final static int TYPE_CHATROOM = 1;

    // 扫一扫
    public final static int TYPE_SCANNER = 2;

    // 添加好友
    public final static int TYPE_ADD_FRIENDS = 3;

    /**
     * Read at tap time, so it may be null or set after construction; with none set, a tap only
     * dismisses the popup.
     */
    private PopClickListener listener;

    public static interface PopClickListener {
        void onMenuItemSelected(int itemId);
    }

    public void setPopClickListener(PopClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public MorePopWindow(Activity activity2) {
        // 获取自定义布局文件popupwindow_add.xml的视图
        LayoutInflater inflater = (LayoutInflater) activity2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popupwindow_add, null);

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
        RelativeLayout reAddFriends = (RelativeLayout) view.findViewById(R.id.re_addfriends);
        RelativeLayout chatRoom = (RelativeLayout) view.findViewById(R.id.re_chatroom);
        RelativeLayout scanner = (RelativeLayout) view.findViewById(R.id.re_scanner);
        // Row-to-code mapping: re_addfriends sends TYPE_ADD_FRIENDS, re_scanner sends TYPE_SCANNER
        // and re_chatroom sends TYPE_CHATROOM; changing a constant's value changes what listeners
        // receive.
        reAddFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemSelected(TYPE_ADD_FRIENDS);
                }

                dismiss();
            }
        });
        scanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onMenuItemSelected(TYPE_SCANNER);
                }

                dismiss();
            }
        });
        chatRoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onMenuItemSelected(TYPE_CHATROOM);
                }

                dismiss();
            }
        });

    }


    public void toggleDropDown(View anchor) {

        if (!isShowing()) {
            // Zero offsets put the popup's top-left at the anchor's bottom-left corner; a call
            // while it is showing closes it instead of reopening it.
            showAsDropDown(anchor,0,0);
        } else {
            dismiss();
        }
    }
}
