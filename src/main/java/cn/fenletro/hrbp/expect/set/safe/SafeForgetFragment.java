/*
 * Checks the user by an SMS code before a new safe code is set. Tapping the get-code button starts
 * a 60-second countdown that disables it and sends the send-code request. The response is handed
 * to mHandler, which frees the button after a delay on any failure. A six-character entry triggers
 * validation, and a passing result opens CodeResetFrament with type "safe" and closes this page. A
 * "checkout_success" event with status 3 also closes it.
 */
package cn.fenletro.hrbp.expect.set.safe;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SafeForgetFragment extends LsBaseFragment {

    /**
     * Send-code outcomes passed to mHandler: the first carries the response text in obj, the
     * second carries nothing.
     */
    private static final int MSG_CODE_RESULT = 200;
    private static final int MSG_CODE_FAILED = 202;
    private static final int COUNTDOWN_MILLIS = 60 * 1000;
    /**
     * Nulled in onDestroy, so delayed work checks it before use.
     */
    private CountDownTimer mCountDownTimer;

    @BindView(id = R.id.btn_get_code, click = true)
    private TextView mBtnGetCode;
    @BindView(id = R.id.tv_phone)
    private TextView mTvPhone;
    @BindView(id = R.id.edt_security_code)
    private EditText mEdtSecurityCode;

    /**
     * Handles send-code outcomes on the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CODE_RESULT:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int code = jsonObject.getInt("code");
                        boolean data = jsonObject.optBoolean("data");
                        // On success nothing changes here: the running countdown keeps the button
                        // disabled until it ends.
                        if (code == 0 && data) {

                        } else {
                            // Code -2 logs in and requests a new code, which restarts the
                            // countdown; other codes toast the server message, and in both cases
                            // the button is reset.
                            if (code == -2) {
                                LoginUtils.login(mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        requestSmsCode();
                                    }
                                });
                            } else {
                                ToastUtils.show(mActivity, jsonObject.optString("msg"));
                            }
                            resetGetCodeButton();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON or has no numeric code also frees the
                        // button.
                        resetGetCodeButton();
                    }
                    break;
                case MSG_CODE_FAILED:
                    ToastUtils.show(mActivity, "获取验证码失败！请稍候重试");
                    resetGetCodeButton();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.SAFE_FORGET);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_forget;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mTvPhone.setText("您的手机号：" + UserManager.getPhone());
        // 60 000 ms in total with a tick every 1000 ms; it does not start until a code is
        // requested.
        mCountDownTimer = new GetIdCodeCountDownTimer(COUNTDOWN_MILLIS, 1000);

        mEdtSecurityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length becomes exactly six, so typing past six does not call
                // it again until the text is six long once more.
                if (s.length() == 6) {
                    validateSmsCode();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                requestSmsCode();
                break;
        }
        super.onClick(v);
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // The countdown starts before the request, so the button is disabled at once and repeated
        // taps cannot send again while it runs.
        mCountDownTimer.start();
        DataManage.request("/app_employee_sms_code_send", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Both outcomes go through mHandler instead of touching views here.
                Message msg = mHandler.obtainMessage(MSG_CODE_RESULT, s);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                Message msg = mHandler.obtainMessage(MSG_CODE_FAILED);
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 验证验证码
     */
    private void validateSmsCode() {
        final String smsCode = mEdtSecurityCode.getText().toString();
        // When StringUtils.a(smsCode) returns true no request is made and a prompt is toasted;
        // otherwise the keyboard is hidden and a loading dialog covers the request.
        if (StringUtils.a(smsCode)) {
            ToastUtils.show(mActivity,"请输入验证码！");
        } else {
            hideKeyboard();

            showLoadingDialog();
            Map<String, Object> postParams = new HashMap<>();
            postParams.put("sms_code", smsCode);
            DataManage.request("/app_employee_sms_code_validate", true, null, postParams, new RequestCallBack() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        int data = jsonObject.optInt("data");
                        // Here data must be the number 1; a missing field reads as 0 and fails.
                        if (code == 0 && data == 1) {

                            // 跳转到设置密码页面
                            CodeResetFrament.startWithType(mActivity, "safe");
                            finish();
                        } else {
                            // Code -2 logs in and retries with the field's current text; the
                            // server message is toasted for every failure.
                            if (code == -2) {
                                LoginUtils.login(mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        validateSmsCode();
                                    }
                                });
                            }
                            ToastUtils.show(mActivity, jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs for success and failure alike, closing the loading dialog.
                    dismissDialog();
                }
            });

        }
    }

    /**
     * 重置获取验证码按钮
     */
    private void resetGetCodeButton() {
        // After 2.5 s, stops the countdown and calls its onFinish by hand, because cancel alone
        // does not run onFinish and would leave the button disabled with its countdown text.
        mBtnGetCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the page was destroyed in the meantime and the timer nulled.
                if (mCountDownTimer == null) {
                    return;
                }
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        }, 2500);

    }


    @Override
    public void onDestroy() {
        // Cancels the countdown so no later tick touches the views.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void registerEvents() {
        EventBus.getDefault().register(this);
        super.registerEvents();
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        super.unregisterEvents();
    }

    /**
     * SafeCodeSetFragment posts status 3 on this tag after the password is saved; any other status
     * is ignored.
     */
    @Subscriber(tag = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        switch (androidBUSBean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }

    // 倒计时类
    private class GetIdCodeCountDownTimer extends CountDownTimer {
        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division, e.g. 59 400 ms becomes 59s; each tick also
            // greys out and disables the button.
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtnGetCode.setBackgroundResource(R.drawable.bg_deep_gray_conner);
            mBtnGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the button; resetGetCodeButton also calls this directly.
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setBackgroundResource(R.drawable.bg_blue_conner);
            mBtnGetCode.setEnabled(true);
        }
    }
}
