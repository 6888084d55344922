/*
 * Shows an editable text popup with a title and cancel and confirm buttons. The setters return
 * this so a caller can chain title, initial text, length limit and result listener before showing
 * it. Confirm passes the current text to OnInputResultListener.validate and closes only when that
 * returns true; cancel always closes, and every close through dismissPopup hides the soft keyboard
 * first.
 */
package cn.fenletro.hrbp.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

/**
 * 输入框弹出框
 */

public class    InputPopup extends BasePopupWindow implements View.OnClickListener {

    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    private EditText inputField;
    private OnInputResultListener resultListener;

    /**
     * 输入框弹出框构造方法
     * @param context 上下文
     */
    public InputPopup(Activity context) {
        super(context);
        titleView = (TextView) findViewById(R.id.pop_hint_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_Compelete);
        inputField = (EditText) findViewById(R.id.ed_input);
        setAutoShowInputMethod(true);

        bindClickListeners();
    }

    /**
     * 设置弹出框标题
     * @param title 标题文本
     * @return 当前实例
     */
    public InputPopup setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 初始化输入框文本
     * @param initUserInfoValue 初始文本
     * @return 当前实例
     */
    public InputPopup setInputText(String initUserInfoValue) {
        inputField.setText(initUserInfoValue);
        return this;
    }

    /**
     * 设置输入最大长度
     * @param length 最大字符数
     * @return 当前实例
     */
    public InputPopup setMaxLength(int length) {
        // Replaces any filters already on the field with this single length limit, so repeated
        // calls keep only the last limit.
        inputField.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(length)
        });
        return this;
    }

    /**
     * 设置结果回调监听
     * @param listener 监听器
     * @return 当前实例
     */
    public InputPopup setResultListener(OnInputResultListener listener) {
        resultListener = listener;
        return this;
    }


    /**
     * 绑定按钮点击事件
     */
    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected Animation getShowAnimation() {
        return null;
    }

    @Override
    public Animator getShowAnimator() {
        return getDefaultShowAnimator();
    }

    @Override
    public EditText getInputView() {
        return inputField;
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }


    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popup_input, null);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    @Override
    public Animator getExitAnimator() {
        AnimatorSet set = null;
        // Below API 11 no set is built and null is returned; from 11 on, a missing animated view
        // yields an empty set.
        if (Build.VERSION.SDK_INT >= 11) {
            set = new AnimatorSet();
            if (getAnimaView() != null) {
                // The view moves down 250 px over 400 ms while fading to 0.4 opacity over 375 ms.
                set.playTogether(
                        ObjectAnimator.ofFloat(getAnimaView(), "translationY", 0, 250).setDuration(400),
                        ObjectAnimator.ofFloat(getAnimaView(), "alpha", 1, 0.4f)
                                .setDuration(375)
                );
            }
        }
        return set;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_Compelete:
                // Without a listener the confirm button does nothing and the popup stays open.
                if (resultListener != null) {
                    // A false result keeps the popup open with the text intact, so the listener
                    // can report the problem and let the user correct it.
                    if (resultListener.validate(inputField.getText()
                            .toString())) {
                        dismissPopup();
                    }
                }
                break;
            case R.id.btn_cancel:
                dismissPopup();
                break;
        }
    }

    @Override
    public void dismissPopup() {
        // The keyboard is hidden through the field's window token before the base dismissal, so it
        // does not stay up after the popup closes.
        InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0); //强制隐藏键盘
        super.dismissPopup();
    }

    public interface OnInputResultListener {
        /**
         * Return true to accept the text and close the popup, false to keep it open.
         */
        boolean validate(String result);
    }

}
