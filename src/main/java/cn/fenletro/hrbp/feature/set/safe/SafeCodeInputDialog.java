/*
 * A bottom-panel dialog for entering a six-digit safe password on an on-screen number keyboard,
 * with each digit shown in its own box and then masked. Callers use showDialog, which sets
 * showFinger, purpose and the dismiss listener before showing. The first two survive recreation
 * through the saved state, but the listener does not. When the sixth digit arrives the code is
 * validated by the server, and on success the dialog closes, posts finger_close, and then acts on
 * purpose.
 */
package cn.fenletro.hrbp.feature.set.safe;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.set.archives.ArchivesMainFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.NumberKeyboardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 安全密码输入对话框
 */
public class SafeCodeInputDialog extends DialogFragment implements View.OnClickListener, NumberKeyboardView.OnNumberClickListener {

    /**
     * Called from onDismiss on every dismissal: close button, finger row, or successful
     * verification.
     */
    public interface OnDismissListener {
        void onDismissed();
    }

    private View rootView;
    private ImageView closeButton;
    private EditText digitInput1;
    private EditText digitInput2;
    private EditText digitInput3;
    private EditText digitInput4;
    private EditText digitInput5;
    private EditText digitInput6;
    private TextView forgetButton;
    private ViewGroup fingerLayout;
    private NumberKeyboardView keyboardView;

    /**
     * The six boxes in display order. The index of the next empty box equals inputCode.length().
     */
    private List<EditText> digitInputs = new ArrayList<>();
    private OnDismissListener dismissListener;
    private boolean showFinger;
    /**
     * Chooses the action after verification: 0 posts salary_open, 1 opens the archives page, and
     * any other value only posts finger_close.
     */
    private int purpose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation, the values saved in onSaveInstanceState replace the defaults,
            // because showDialog is not called again.
            showFinger = savedInstanceState.getBoolean("showFinger", showFinger);
            purpose = savedInstanceState.getInt("purpose", purpose);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init views
        rootView = inflater.inflate(R.layout.dialog_safe_input, container, false);
        closeButton = (ImageView) rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        digitInput1 = (EditText) rootView.findViewById(R.id.tv_num1);
        digitInput2 = (EditText) rootView.findViewById(R.id.tv_num2);
        digitInput3 = (EditText) rootView.findViewById(R.id.tv_num3);
        digitInput4 = (EditText) rootView.findViewById(R.id.tv_num4);
        digitInput5 = (EditText) rootView.findViewById(R.id.tv_num5);
        digitInput6 = (EditText) rootView.findViewById(R.id.tv_num6);
        digitInputs.add(digitInput1);
        digitInputs.add(digitInput2);
        digitInputs.add(digitInput3);
        digitInputs.add(digitInput4);
        digitInputs.add(digitInput5);
        digitInputs.add(digitInput6);
        forgetButton = (TextView) rootView.findViewById(R.id.btn_forget_code);
        forgetButton.setOnClickListener(this);
        fingerLayout = (ViewGroup) rootView.findViewById(R.id.ll_user_finger);
        fingerLayout.setVisibility(showFinger ? View.VISIBLE : View.GONE);
        fingerLayout.setOnClickListener(this);
        keyboardView = (NumberKeyboardView) rootView.findViewById(R.id.am_nkv_keyboard);
        keyboardView.setOnNumberClickListener(this);

        // init dialog
        final Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    @Override
    public void onDeleteClick() {
        // Drops the last digit and clears the box that held it. The box's input type is reset so a
        // digit typed there again is shown before masking. E.g. inputCode 123 becomes 12 and box 2
        // is cleared. With nothing entered, the code stays empty and box 0 is cleared.
        if (inputCode.length() <= 1) {
            inputCode = "";
        } else {
            inputCode = inputCode.substring(0, inputCode.length() - 1);
        }

        int nextIndex = inputCode.length();
        EditText currentDigitInput = digitInputs.get(nextIndex);
        if (currentDigitInput != null) {
            currentDigitInput.setText("");
            currentDigitInput.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * Digits typed so far, at most six; this is the value sent for validation.
     */
    private String inputCode = "";

    /**
     * Masks a box by switching it to a numeric password input type, but only if the box still
     * holds text. A digit deleted within the delay therefore stays cleared.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MASK_INPUT) {
                EditText tvDigit = (EditText) msg.obj;
                if (!TextUtils.isEmpty(tvDigit.getText().toString())) {
                    tvDigit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
            }
        }
    };

    /**
     * The message code that marks masking messages for messageHandler.
     */
    public static final int MSG_MASK_INPUT = 200;


    @Override
    public void onNumberClick(String digit) {
        // Keys pressed after the sixth digit are ignored. The new digit goes into the next box and
        // is masked 2000 ms later, while the previous box is masked at once, so only the latest
        // digit is briefly visible. E.g. with 12 entered, pressing 3 fills box 2, masks box 1 and
        // makes inputCode 123.
        int nextIndex = inputCode.length();
        if (nextIndex < 6) {
            EditText currentDigitInput = digitInputs.get(nextIndex);
            if (currentDigitInput != null && TextUtils.isEmpty(currentDigitInput.getText().toString())) {
                currentDigitInput.setText(digit);
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_MASK_INPUT, currentDigitInput), 2000);
            }
            if (nextIndex > 0) {
                EditText previousDigitInput = digitInputs.get(nextIndex - 1);
                if (previousDigitInput != null) {
                    previousDigitInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
            }

            inputCode = inputCode + digit;

            // Validation starts on exactly the sixth digit. A rejected code stays at six digits,
            // so new digits are ignored until some are deleted.
            if (inputCode.length() == 6) {
                verifyCode();
            }
        }
    }

    private void verifyCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("safe_password", inputCode);
        // Success needs both code 0 and data 1. Any other answer shows the server message, and
        // code -2 also shows the offline alert and resends the same code after login. A reply
        // without an integer code raises JSONException, which is only logged.
        DataManage.request("/app_employee_safe_code_validate", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    JSONObject data = new JSONObject(s);
                    int code = data.getInt("code");
                    int verified = data.optInt("data");
                    if (code == 0 && verified == 1) {
                        onCodeVerified();
                    } else {
                        if (code == -2) {
                            LoginUtils.showOfflineAlert(getActivity(), data.optString("msg"), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    verifyCode();
                                }
                            });
                        }
                        ToastUtils.show(getActivity(), data.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String s) {
                super.logError(s);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * Closes the dialog, which also fires the dismiss listener. It then posts finger_close to stop
     * fingerprint checking and acts on purpose.
     */
    private void onCodeVerified() {
        dismiss();

        // 安全密码验证通过，通知关闭指纹验证
        EventBus.getDefault().post(new AndroidBUSBean(3), "finger_close");

        switch (purpose) {
            case 0: {//薪酬福利
                EventBus.getDefault().post(new AndroidBUSBean(1), "salary_open");
                break;
            }
            case 1: { //员工档案
                ArchivesMainFragment.start(getActivity());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Forgot-password opens the reset page and leaves the dialog open. The finger row only
        // dismisses, so the dismiss listener is what reacts to it.
        if (vid == forgetButton.getId()) {
            SafeForgetFragment.start(getActivity());
        } else if (vid == fingerLayout.getId()) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showFinger", showFinger);
        outState.putInt("purpose", purpose);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        // Hides the soft keyboard after notifying the listener, then lets the base class finish
        // the dismissal.
        Utils.hideSoftKeyboard(getActivity());
        super.onDismiss(dialog);
    }

    /**
     * Stores the options and listener before show, so onCreateView sees showFinger when it sets
     * the finger row's visibility.
     */
    public void showDialog(FragmentManager fm, boolean showFinger, int purpose, OnDismissListener listener) {
        this.showFinger = showFinger;
        this.purpose = purpose;
        this.dismissListener = listener;
        show(fm, "dialog");
    }
}
