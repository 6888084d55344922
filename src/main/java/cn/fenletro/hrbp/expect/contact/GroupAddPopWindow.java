/*
 * Drop-down menu shown under an anchor view that fills the screen with a transparent backdrop.
 * Tapping the backdrop closes it; tapping the add-group row reports OPTION_THREE to the listener,
 * if one is set, and then closes it. toggle switches between shown and hidden.
 */
package cn.fenletro.hrbp.expect.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.fenletro.hrbp.R;

public class GroupAddPopWindow extends PopupWindow {

    public static final int OPTION_ONE = 0x01;
    public static final int OPTION_TWO = 0x02;
    public static final int OPTION_THREE = 0x03;
    /**
     * Optional; with no listener set, the add-group row still closes the popup.
     */
    private PopClickListener listener;

    public void setListener(PopClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public GroupAddPopWindow(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.popup_group_add, null);

        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable, with the transparent ColorDrawable set below,
        // lets taps outside the content dismiss the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationPreview);

        menuView.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        menuView.findViewById(R.id.ll_group_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(OPTION_THREE);
                }
                dismiss();
            }
        });
    }

    /**
     * Shows the popup below the anchor with no offset, or closes it if it is already open.
     */
    public void toggle(View parent) {
        if (!isShowing()) {
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public interface PopClickListener{
        void onSelect(int resultCode);
    }
}
