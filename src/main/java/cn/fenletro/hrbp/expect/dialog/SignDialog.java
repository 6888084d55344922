/*
 * A popup built on BasePopupWindow that shows a sign message, a time and a tip over a background.
 * It closes itself three seconds after each show, or when the close button is tapped. The
 * constructor looks up its child views right after super(context), so they must already exist from
 * the layout that createContentView returns. Callers then chain the setters, each of which returns
 * this, before showing it. Dismissal from outside is turned off, so the close button and the timer
 * are the ways the popup closes.
 */
package cn.fenletro.hrbp.expect.dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

public class SignDialog extends BasePopupWindow {
    private LinearLayout animationLayout;
    private LinearLayout dialogBackground;
    private TextView signMessage;
    private TextView signTime;
    private TextView signTip;
    private ImageView closeButton;

    public SignDialog(Activity context) {
        super(context);
        // These lookups depend on the popup_sign content being in place once super(context)
        // returns. Each setter below uses its field without a null check.
        this.animationLayout = (LinearLayout) this.findViewById(R.id.v_animation);
        this.dialogBackground = (LinearLayout) this.findViewById(R.id.v_dialog_bg);
        this.signMessage = (TextView) this.findViewById(R.id.tv_sign_msg);
        this.signTime = (TextView) this.findViewById(R.id.tv_sign_time);
        this.signTip = (TextView) this.findViewById(R.id.tv_sign_tip);
        this.closeButton = (ImageView) this.findViewById(R.id.btn_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignDialog.this.dismiss();
            }
        });
        this.setDismissible(false);
    }

    public SignDialog setBackgroundRes(int resId) {
        this.dialogBackground.setBackgroundResource(resId);
        return this;
    }

    public SignDialog setMessage(String msg) {
        this.signMessage.setText(msg);
        return this;
    }

    public SignDialog setTime(String time) {
        this.signTime.setText(time);
        return this;
    }

    public SignDialog setTip(String tip) {
        this.signTip.setText(tip);
        return this;
    }

    @Override
    public void onShow() {
        super.onShow();

        // 3秒后自动隐藏
        this.dialogBackground.postDelayed(new Runnable() {
            @Override
            public void run() {
                SignDialog.this.dismiss();
            }
        }, 3000L);
    }

    @Override
    protected Animation createAnimation() {
        // Returning null supplies no animation of its own through this hook.
        return null;
    }

    @Override
    public View createRootView() {
        // The root is the popup view itself, so the animation layout returned below lies inside
        // it.
        return this.getPopupView();
    }

    @Override
    public View createContentView() {
        return this.inflateLayout(R.layout.popup_sign);
    }

    @Override
    public View getAnimationLayout() {
        return this.animationLayout;
    }
}
