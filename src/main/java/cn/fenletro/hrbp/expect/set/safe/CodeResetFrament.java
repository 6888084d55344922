/*
 * Lets the user enter a new password twice and submit it, in one of two modes chosen by the type
 * parameter. Login mode takes a hidden text password of at most 20 characters and posts it, with
 * the stored phone, to /reset_passwd. Safe mode takes a hidden numeric code of at most 6 digits
 * and posts it to /app_employee_safe_code_update. initData reads the type and the phone, and
 * initView relies on the type already being set when it configures both fields. A server code of
 * -2 triggers a login and then a retry with the same value; success posts a bus event with status
 * 3 and finishes the page.
 */
package cn.fenletro.hrbp.expect.set.safe;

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

public class CodeResetFrament extends LsBaseFragment {
    /**
     * Keys shared by the start helpers and initData; the map handed to LsSimpleBackActivity.start
     * must use these names for initData to read the values back.
     */
    public final static String KEY_TYPE = "type";
    /**
     * TYPE_LOGIN resets the login password for mPhone; TYPE_SAFE changes the numeric safe code,
     * and that request sends no phone.
     */
    public final static String TYPE_LOGIN = "login";
    public final static String TYPE_SAFE = "safe";
    private String mType;
    /**
     * Set only when the page is started through startWithTypeAndPhone; only login mode sends it.
     */
    private String mPhone;
    public final static String KEY_PHONE = "phone";
    @BindView(id = R.id.edt_code_new)
    private EditText mEdtCodeNew;
    @BindView(id = R.id.edt_code_twice)
    private EditText mEdtCodeTwice;
    @BindView(id = R.id.btn_confirm, click = true)
    private TextView mBtnConfirm;

    /**
     * Passes no phone, which fits safe mode because updateSafeCode sends none.
     */
    public static void startWithType(Activity activity, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put(CodeResetFrament.KEY_TYPE, type);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.CODE_RESET);
    }

    public static void startWithTypeAndPhone(Activity activity, String type, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put(CodeResetFrament.KEY_TYPE, type);
        map.put(CodeResetFrament.KEY_PHONE, phone);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.CODE_RESET);
    }

    @Override
    protected void initData() {
        // Both values are read before super.initData runs, under the same keys the start helpers
        // write.
        mType = getIntent().getStringExtra(CodeResetFrament.KEY_TYPE);
        mPhone = getIntent().getStringExtra(CodeResetFrament.KEY_PHONE);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_reset_expect;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // A switch on a null String throws NullPointerException, so the page must be started with
        // a type. A type other than the two constants leaves both fields as the layout defines
        // them.
        switch (mType) {
            case CodeResetFrament.TYPE_LOGIN:
                // Login mode: both fields use hidden text input capped at 20 characters.
                mEdtCodeNew.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
                mEdtCodeNew.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)});
                mEdtCodeTwice.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
                mEdtCodeTwice.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)});
                break;
            case CodeResetFrament.TYPE_SAFE:
                // Safe mode: both fields use hidden numeric input capped at 6 digits.
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(6)});
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(6)});
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mBtnConfirm.getId()) {
            submit();
        }
        super.onClick(v);
    }

    private void submit() {
        String new_code = mEdtCodeNew.getText().toString();
        String code_twice = mEdtCodeTwice.getText().toString();
        // Both fields must be non-empty and identical before any mode-specific step runs.
        if (TextUtils.isEmpty(new_code) || TextUtils.isEmpty(code_twice)) {
            ToastUtils.show(mActivity, "新密码不能为空");
            return;
        }
        if (!new_code.equals(code_twice)) {
            ToastUtils.show(mActivity, "两次密码输入不一致");
            return;
        }

        // An unknown type passes both checks above and then sends nothing.
        switch (mType) {
            case CodeResetFrament.TYPE_LOGIN:
                // Login passwords get a further check through Utils.isInvalidPassword. Safe codes
                // go straight to the server, limited only by the input filter's 6-digit cap.
                if (Utils.isInvalidPassword(new_code)) {
                    ToastUtils.show(mActivity, "请输入6-20位字母数字组和！");
                } else {
                    resetPassword(new_code);
                }
                break;
            case CodeResetFrament.TYPE_SAFE:
                updateSafeCode(new_code);
                break;
        }
    }

    // 重置登录密码
    private void resetPassword(final String password) {
        hideKeyboard();
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        // mPhone is whatever initData read; a page started through startWithType carries no phone.
        params.put("phone", mPhone);
        params.put("password", password);
        DataManage.request("/reset_passwd", false, null, params,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        try {
                            CommonHttpPostResponse msg = Parser
                                    .parseCommonHttpPostResponse(responseString);

                            switch (msg.getCode()) {
                                case 0:
                                    // CodeForgetFragment subscribes to this tag, so status 3 here
                                    // closes it before this page finishes itself.
                                    EventBus.getDefault().post(new AndroidBUSBean(3), "reset_passwd");
                                    finish();
                                    break;
                                case -2:
                                    // On -2 the user logs in, and a successful login sends the
                                    // same password again; another -2 would repeat the cycle.
                                    LoginUtils.login(mActivity, new LoginResultListener() {
                                        @Override
                                        public void onLoginSuccess() {
                                            resetPassword(password);
                                        }
                                    });
                                    break;
                                default:
                                    // Any other code shows the server message and keeps the page
                                    // open for another attempt.
                                    ToastUtils.show(mActivity, msg.getMsg());
                                    break;
                            }
                        } catch (JSONException e) {
                            // An unreadable response is reported with a toast, and the page stays
                            // open.
                            ToastUtils.show(mActivity, "服务器返回数据错误");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        super.onFailure(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog that was opened at the start of this method.
                        dismissDialog();
                    }
                });
    }

    private void updateSafeCode(final String safePassword) {
        hideKeyboard();
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("safe_password", safePassword);

        DataManage.request("/app_employee_safe_code_update",
                true, null, params,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        try {
                            // The response is parsed as raw JSON so that the boolean data field
                            // can be read together with code.
                            JSONObject json = new JSONObject(responseString);
                            // getInt throws JSONException when code is missing, which ends in the
                            // catch below with only a stack trace and no message to the user.
                            int code = json.getInt("code");
                            // optBoolean gives false when data is absent or not true. Code 0
                            // without data true therefore falls to the else branch and shows msg,
                            // or an empty string when msg is absent.
                            boolean result = json.optBoolean("data");

                            if (code == 0 && result) {
                                // Success is announced with status 3 on the checkout_success tag,
                                // not on the reset_passwd tag used for login passwords.
                                EventBus.getDefault().post(new AndroidBUSBean(3), "checkout_success");
                                finish();
                            } else if (code == -2) {
                                // As in resetPassword, -2 leads to a login and then the same safe
                                // code is sent again.
                                LoginUtils.login(mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        updateSafeCode(safePassword);
                                    }
                                });
                            } else {
                                ToastUtils.show(mActivity, json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        super.onFailure(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog that was opened before the request.
                        dismissDialog();
                    }
                }
        );
    }
}
