/*
 * Popup that shows a title and an image with send and cancel buttons, and reports the outcome
 * through OnShareClickListener when it closes. Both buttons only dismiss the popup; send first
 * sets shareConfirmed. onDismiss reads that flag to call onConfirm or onCancel, then clears it so
 * the next showing starts unconfirmed. Outside touches are turned off, and any dismissal without
 * send counts as a cancel. The listener is only supplied through setContent, so that call comes
 * before showing if a result is wanted.
 */
package cn.fenletro.hrbp.feature.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

public class ShareDialog extends BasePopupWindow {

    public interface OnShareClickListener {
        void onConfirm();

        void onCancel();
    }

    private View animationView;
    private TextView titleView;
    private ImageView imageView;
    private TextView cancelButton;
    private TextView sendButton;
    private OnShareClickListener listener;

    /**
     * Only the send button sets this, and onDismiss clears it after reading it to pick the
     * callback.
     */
    private boolean shareConfirmed;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ShareDialog(Activity context) {
        super(context);
        animationView = findViewById(R.id.v_animation);
        titleView = (TextView) findViewById(R.id.tv_title);
        imageView = (ImageView) findViewById(R.id.iv_img);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before dismissPopup so that it is already true whenever
                // onDismiss runs.
                shareConfirmed = true;
                dismissPopup();
            }
        });
        setDismissWhenTouchOutside(false);
    }

    /**
     * Returns this so the call can be chained; a null listener means no callback on dismiss.
     */
    public ShareDialog setContent(String title, Bitmap image, OnShareClickListener listener) {
        titleView.setText(title);
        imageView.setImageBitmap(image);
        this.listener = listener;
        return this;
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            if (shareConfirmed) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
        shareConfirmed = false;
        super.onDismiss();
    }

    @Override
    public View getClickToDismissView() {
        return getPopupView();
    }

    @Override
    public View onCreatePopupView() {
        return inflateView(R.layout.popup_share);
    }

    @Override
    public View getAnimationView() {
        return animationView;
    }

    @Override
    protected Animation createShowAnimation() {
        return null;
    }
}
