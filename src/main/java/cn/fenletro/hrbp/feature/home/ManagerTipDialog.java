/*
 * Popup that shows a scrollable text tip over a background image, with a close button that
 * dismisses it. The constructor binds the views of the popup_manager_tip layout that
 * createContentView inflates, turns animations off, and leaves callers to fill it through the two
 * setters. Both setters return this, so a caller can chain new
 * ManagerTipDialog(activity).setBackgroundImage(url).setContent(text).
 */
package cn.fenletro.hrbp.feature.home;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

public class ManagerTipDialog extends BasePopupWindow {

    private LinearLayout animationView;

    private ImageView bgImage;
    private TextView contentView;
    private ImageView closeButton;

    public ManagerTipDialog(Activity context) {
        super(context);

        animationView = (LinearLayout) findView(R.id.v_animation);
        bgImage = (ImageView) findView(R.id.iv_bg);
        contentView = (TextView) findView(R.id.tv_content);
        // Lets long tip text scroll inside the TextView itself instead of growing the popup.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeButton = (ImageView) findView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With animations off, getShowAnimation and getDismissView returning null are consistent
        // with a popup that appears and closes without any transition.
        setAnimationEnabled(false);
    }

    public ManagerTipDialog setBackgroundImage(String url) {
        // Loads the image from the url into bgImage using the application context rather than the
        // hosting activity.
        ImageUtils.showImageWithDrawable(AppContext.getInstance(), url, false, false,
                null, null, bgImage);
        return this;
    }

    public ManagerTipDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public View createContentView() {
        return inflateLayout(R.layout.popup_manager_tip);
    }

    @Override
    protected Animation getShowAnimation() {
        return null;
    }

    @Override
    public View getAnimateView() {
        // The v_animation container bound in the constructor is what the base class is given as
        // the view to animate.
        return animationView;
    }

    @Override
    public View getDismissView() {
        return null;
    }
}
