/*
 * Second step of a password change, shared by two modes picked from the EXTRA_TYPE intent extra:
 * TYPE_SAFE sets a numeric safe code of up to 6 digits, and TYPE_LOGIN resets the login password,
 * up to 20 characters, for the phone passed in EXTRA_PHONE. initData reads both extras, initView
 * shapes the two input fields for the mode, and confirmCode checks that both entries match before
 * sending one of two requests. On success each request posts an AndroidBUSBean(3) on the event
 * bus, under "checkout_success" for the safe code or "reset_passwd" for the login password, and
 * closes the page; a -2 reply shows the offline alert and resends the same value after it
 * finishes.
 */
package cn.fenletro.hrbp.feature.set.safe;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;

/**
 * 修改安全密码 和登录密码
 */
public class CodeResetFrament extends LsBaseFragment {

    /**
     * Values of EXTRA_TYPE; initView and confirmCode switch on them, and any other non-null string
     * leaves the fields unshaped and makes the confirm button do nothing after the match check.
     */
    public static final String TYPE_SAFE = "safe";
    public static final String TYPE_LOGIN = "login";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PHONE = "phone";

    /**
     * Both read from the activity intent in initData; type drives the switches in initView and
     * confirmCode, while phone is used only by resetPassword.
     */
    private String type;
    private String phone;

    @BindView(id = R.id.edt_code_new, click = false)
    private EditText mEdtCodeNew;
    @BindView(id = R.id.edt_code_twice, click = false)
    private EditText mEdtCodeTwice;
    @BindView(click = true, id = R.id.btn_confirm)
    private TextView mBtnConfirm;

    /**
     * Opens the page without a phone, which suits the safe mode since its request sends only the
     * new code.
     */
    public static void start(Activity activity, String type) {
        Map<String, Object> data = new HashMap<>();
        data.put(EXTRA_TYPE, type);
        LsSimpleBackActivity.start(activity, data, SimpleBackPage.CODE_RESET);
    }

    /**
     * Used by CodeForgetFragment after a verified SMS code, passing the phone the login reset will
     * be sent for.
     */
    public static void start(Activity activity, String type, String phone) {
        Map<String, Object> data = new HashMap<>();
        data.put(EXTRA_TYPE, type);
        data.put(EXTRA_PHONE, phone);
        LsSimpleBackActivity.start(activity, data, SimpleBackPage.CODE_RESET);
    }

    @Override
    protected void initData() {
        type = getActivityIntent().getStringExtra(EXTRA_TYPE);
        phone = getActivityIntent().getStringExtra(EXTRA_PHONE);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_reset_expect;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        switch (type) {
            case TYPE_SAFE:
                // The safe code is entered as a masked numeric password, and the length filter
                // stops input at six characters.
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            case TYPE_LOGIN:
                // Login passwords take any text, masked, capped at 20 characters to match the
                // upper bound of the rule checked in confirmCode.
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
        }
    }

    @Override
    public void onViewClicked(View view) {
        if (view.getId() == mBtnConfirm.getId()) {
            confirmCode();
        }
    }

    /**
     * 校验两次输入并提交新密码
     */
    private void confirmCode() {
        String newCode = mEdtCodeNew.getText().toString();
        String twiceCode = mEdtCodeTwice.getText().toString();
        // Emptiness is checked before equality, so two empty fields show the empty-password toast
        // rather than the mismatch one; "123456" against "123465" gets the mismatch toast.
        if (TextUtils.isEmpty(newCode) || TextUtils.isEmpty(twiceCode)) {
            ToastUtils.show(activity, "新密码不能为空");
            return;
        } else if (!newCode.equals(twiceCode)) {
            ToastUtils.show(activity, "两次密码输入不一致");
            return;
        }
        switch (type) {
            case TYPE_SAFE:
                updateSafeCode(newCode);
                break;
            case TYPE_LOGIN:
                // Only the login type goes through the password rule (6 to 20 letters and
                // digits); safe codes go straight to the request.
                if (Utils.isInvalidPassword(newCode)) {
                    ToastUtils.show(activity, "请输入6-20位字母数字组和！");
                    return;
                }
                resetPassword(newCode);
                break;
        }
    }

    private void resetPassword(final String newPwd) {
        hideKeyboard();
        showLoadingDialog();
        Map<String, Object> data = new HashMap<>();
        // The server is given only the phone and the new password; no SMS code is part of this
        // request.
        data.put("phone", phone);
        data.put("password", newPwd);

        DataManage.request("/reset_passwd", false, null, data, new RequestCallBack() {
            @Override
            public void onNext(String json) {
                super.onNext(json);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(json);
                    int code = result.getCode();
                    // Code 0 notifies subscribers on the "reset_passwd" tag, such as
                    // CodeForgetFragment, before this page closes.
                    if (code == 0) {
                        EventBus.getDefault().post(new AndroidBUSBean(3), "reset_passwd");
                        goBack();
                    } else if (code == -2) {
                        LoginUtils.showOfflineAlert(activity, result.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                resetPassword(newPwd);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, result.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Closes the loading dialog opened at the start of resetPassword.
                dismissDialog();
            }
        });
    }

    private void updateSafeCode(final String code) {
        hideKeyboard();
        showLoadingDialog();
        Map<String, Object> data = new HashMap<>();
        // Only the new safe code is sent; unlike resetPassword, no phone is included.
        data.put("safe_password", code);
        DataManage.request("/app_employee_safe_code_update", true, null, data, new RequestCallBack() {
            @Override
            public void onNext(String json) {
                super.onNext(json);
                try {
                    // A plain JSONObject is used here so the boolean "data" field can be read
                    // alongside "code".
                    JSONObject obj = new JSONObject(json);
                    int code1 = obj.getInt("code");
                    // optBoolean yields false when "data" is missing or cannot be read as a
                    // boolean, so {"code":0} alone is not a success and falls to the toast branch.
                    boolean success = obj.optBoolean("data");
                    if (code1 == 0 && success) {
                        // Success is announced under "checkout_success", not "reset_passwd", so
                        // CodeForgetFragment's subscriber does not react to safe-code changes.
                        EventBus.getDefault().post(new AndroidBUSBean(3), "checkout_success");
                        goBack();
                    } else if (code1 == -2) {
                        LoginUtils.showOfflineAlert(activity, obj.optString("msg"), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                // Resends the same safe code after the offline alert finishes.
                                updateSafeCode(code);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply without a readable integer "code" ends here with only a stack trace
                    // and no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Closes the loading dialog opened at the start of updateSafeCode.
                dismissDialog();
            }
        });
    }

}
