/*
 * Bottom-sheet dialog for entering a six-digit safety code on an on-screen number keyboard.
 * show(...) sets the fingerprint option, target module and dismiss listener before display. Each
 * key press fills the next of six digit fields and appends to inputCode. A digit is masked as
 * password input when the next one is typed, or after two seconds through maskHandler. At six
 * digits the code is sent for validation; on success the dialog closes, a fingerprint-close event
 * is posted, and the salary or archives module opens according to targetType.
 */
package cn.fenletro.hrbp.expect.set.safe;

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
import cn.fenletro.hrbp.expect.set.archives.ArchivesMainFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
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
 * 安全码输入
 */
public class SafeCodeInputDialog extends DialogFragment implements View.OnClickListener, NumberKeyboardView.OnNumberClickListener {

    /**
     * Message code for maskHandler; msg.obj carries the EditText to mask.
     */
    public static final int MSG_MASK_DIGIT = 200;

    private EditText digitField1;
    private EditText digitField2;
    private EditText digitField3;
    private EditText digitField4;
    private EditText digitField5;
    private EditText digitField6;
    /**
     * Filled in onCreateView in display order, so index i holds the field for digit i+1 and
     * inputCode.length() is the next free index.
     */
    private List<EditText> digitFieldList = new ArrayList<>();

    private TextView forgetCodeButton;
    private ViewGroup fingerprintLayout;
    private NumberKeyboardView keyboard;
    private ImageView closeButton;

    /**
     * Masks a digit two seconds after entry unless it has been cleared by then; a deleted field
     * stays plain because its text is empty.
     */
    private Handler maskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MASK_DIGIT :
                    EditText digitView = (EditText)msg.obj;
                    if (!TextUtils.isEmpty(digitView.getText().toString())) {
                        digitView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    }
                    break;
            }
        }
    };

    /**
     * Digits typed so far, at most six; onNumberClick and onDeleteClick keep the fields and this
     * string in step.
     */
    private String inputCode = "";
    private OnDismissListener dismissListener;
    private boolean showFingerprint;
    private int targetType;  //0-薪酬模块, 1-档案模块

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        // Restores the two values saved in onSaveInstanceState. show(...) sets them only on the
        // instance, so a recreated dialog would otherwise lose them. The listener is not restored.
        if (savedInstanceState != null) {
            showFingerprint = savedInstanceState.getBoolean("show_fingerprint", showFingerprint);
            targetType = savedInstanceState.getInt("target_type", targetType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("show_fingerprint", showFingerprint);
        outState.putInt("target_type", targetType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_safe_input, container, false);

        closeButton = (ImageView)rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        digitField1 = (EditText)rootView.findViewById(R.id.tv_num1);
        digitField2 = (EditText)rootView.findViewById(R.id.tv_num2);
        digitField3 = (EditText)rootView.findViewById(R.id.tv_num3);
        digitField4 = (EditText)rootView.findViewById(R.id.tv_num4);
        digitField5 = (EditText)rootView.findViewById(R.id.tv_num5);
        digitField6 = (EditText)rootView.findViewById(R.id.tv_num6);
        digitFieldList.add(digitField1);
        digitFieldList.add(digitField2);
        digitFieldList.add(digitField3);
        digitFieldList.add(digitField4);
        digitFieldList.add(digitField5);
        digitFieldList.add(digitField6);

        forgetCodeButton = (TextView)rootView.findViewById(R.id.btn_forget_code);
        forgetCodeButton.setOnClickListener(this);

        fingerprintLayout = (ViewGroup)rootView.findViewById(R.id.ll_user_finger);
        // showFingerprint must already be set when the view is built, and show(...) assigns it
        // before showing.
        fingerprintLayout.setVisibility(showFingerprint ? View.VISIBLE : View.GONE);
        fingerprintLayout.setOnClickListener(this);

        keyboard = (NumberKeyboardView)rootView.findViewById(R.id.am_nkv_keyboard);
        keyboard.setOnNumberClickListener(this);

        //设置弹窗内容区铺满屏宽
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Anchors the window to the bottom of the screen at full width and content height.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        //保持布局整体上移
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    @Override
    public void onDeleteClick() {
        // Removes the last digit, or empties the code if it has one digit or none; the new length
        // is the index of the field to clear. E.g. "123" becomes "12", and the third field is
        // cleared and reset from password input. With an empty code the first field is cleared.
        if(inputCode.length() <=1 ) {
            inputCode = "";
        } else {
            inputCode = inputCode.substring(0, inputCode.length() - 1);
        }
        int index = inputCode.length();
        EditText input = digitFieldList.get(index);
        if (input != null) {
            input.setText("");
            input.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void onNumberClick(String number) {
        final int index = inputCode.length();
        // Keys pressed after six digits are ignored.
        if (index < 6) {

            EditText input = digitFieldList.get(index);
            // Writes the digit into the field only if the field is empty, but appends it to
            // inputCode either way.
            if (input != null && TextUtils.isEmpty(input.getText().toString())) {
                input.setText(number);
                //2秒后掩码
                maskHandler.sendMessageDelayed(
                        maskHandler.obtainMessage(MSG_MASK_DIGIT, input), 2 * 1000);
            }
            // Masks the previous digit at once, so only the newest digit stays visible.
            if (index > 0) {
                EditText preInput = digitFieldList.get(index - 1);
                if (preInput != null) {
                    preInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
            }
            inputCode += number;
            // Validation starts as soon as the sixth digit arrives. The code stays at six digits
            // afterwards, so further keys do nothing until a delete.
            if(inputCode.length() == 6) {
                validateCode();
            }
        }
    }

    private void validateCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("safe_password", inputCode);

        DataManage.request("/app_employee_safe_code_validate", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    int data = json.optInt("data");

                    // Success needs code 0 and data 1; optInt reads a missing data field as 0,
                    // which fails. On -2 a login starts and the same code is validated again after
                    // it succeeds. The server message is shown in every failing case.
                    if (code == 0 && data == 1) {
                        onCodeVerified();
                    } else {
                        if (code == -2) {
                            LoginUtils.login(getActivity(), new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    validateCode();
                                }
                            });
                        }
                        ToastUtils.show(getActivity(), json.optString("msg"));
                    }

                } catch (JSONException e) {
                     e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Dismisses first, then posts the "finger_close" event. A targetType of 0 posts "salary_open",
     * 1 opens the archives screen, and other values do nothing further.
     */
    private void onCodeVerified() {
        dismiss();

        //close fingerprint dialog
        EventBus.getDefault().post(new AndroidBUSBean(3), "finger_close");

        switch (targetType) {
            case 0 : //薪酬模块
                EventBus.getDefault().post(new AndroidBUSBean(1), "salary_open");
                break;
            case 1 : //档案
                ArchivesMainFragment.open(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == forgetCodeButton.getId()) {
            SafeForgetFragment.start(getActivity());
        } else if (id == fingerprintLayout.getId()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notifies the listener and hides the soft keyboard before the default dismissal runs.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        Utils.hideSoftKeyboard(getActivity());
        super.onDismiss(dialog);
    }

    public void show(FragmentManager fragmentManager, boolean showFingerprint, int targetType, OnDismissListener listener) {
        this.showFingerprint = showFingerprint;
        this.targetType = targetType;
        this.dismissListener = listener;
        // The fields are set before showing so that onCreate and onCreateView see them; the
        // fragment tag is "dialog".
        show(fragmentManager, "dialog");
    }

    public interface OnDismissListener {
        void onDismissed();
    }
}
