/*
 * Shows a non-cancelable, title-less dialog whose loading image spins while it is visible. Each
 * show cancels any previous animator and starts a new endless 0 to 360 degree rotation. Dismiss
 * cancels that animator before closing, so it runs only between those two calls.
 */
package cn.fenletro.hrbp.feature.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;

/**
 * 等待Dialog
 * 转圈圈
 */
public class AniWaitDialog extends Dialog {
    /**
     * 转圈imageView
     */
    private ImageView mIvLoading;

    /**
     * 转圈动画
     */
    private ObjectAnimator rotateAnimator;

    public AniWaitDialog(Context context) {
        super(context);
        // init runs after super in every constructor, so the no-title feature is requested before
        // setContentView, an order Android requires.
        init(context);
    }

    public AniWaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected AniWaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @Override
    public void show() {
        super.show();

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        // Linear interpolation with infinite repeat keeps the spin speed constant across each full
        // turn, so the jump from 360 back to 0 shows no pause.
        rotateAnimator = ObjectAnimator.ofFloat(mIvLoading, "rotation", 0, 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    @Override
    public void dismiss() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Because init calls setCancelable(false), the superclass back handling does not cancel
        // the dialog; the explicit dismiss then closes it and stops the animator, so the back key
        // still hides it.
        super.onBackPressed();
        dismiss();
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        //设置不可被取消
        setCancelable(false);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //初始化view
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_ani_wait, null);
        mIvLoading = (ImageView) rootView.findViewById(R.id.iv_loading);

        //设置view
        setContentView(rootView);
    }
}
