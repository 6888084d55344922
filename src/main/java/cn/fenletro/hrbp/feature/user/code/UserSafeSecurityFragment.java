/*
 * Lets the signed-in user request an SMS code, type it in, and have the server check it before the
 * USER_SAFE_RESET page opens. Tapping the get-code button starts a 60-second
 * GetIdCodeCountDownTimer that disables the button, then posts the send request. Its callbacks
 * pass the result to the Handler, which on a rejected or failed send cancels the timer after 2.5
 * seconds so the button comes back. The next button posts the typed code to the validate endpoint
 * and opens the reset page when the server answers code 0 with data 1. On code -2 either request
 * runs LoginUtils.login and retries itself once login succeeds.
 */
package cn.fenletro.hrbp.feature.user.code;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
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
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserSafeSecurityFragment extends LsBaseFragment {

    @BindView(id = R.id.tv_phone_number)
    private TextView mTvPhoneNumber;

    @BindView(id = R.id.ll_input)
    private ViewGroup mLlInput;

    @BindView(id = R.id.edt_input_code)
    private EditText mEdtInputCode;

    @BindView(click = true, id = R.id.btn_get_code)
    private TextView mBtnGetCode;

    @BindView(click = true, id = R.id.btn_next)
    private TextView mBtnNext;

    private String phoneNumber;

    private static final int countDownMillis = 60 * 1000;//60秒验证码倒计时
    /**
     * Created in initData and set to null in onDestroy; sendSmsCode calls start on it with no null
     * check, so sends must happen between those two calls.
     */
    private CountDownTimer countDownTimer;
    /**
     * 是否是跳过来的
     */
    private boolean isJump = false;

    /**
     * These what values are used only to tell the Handler which callback ran; the success message
     * carries the response text in obj, the failure message carries nothing.
     */
    private static final int msgCodeSuccess = 200;
    private static final int msgCodeFailed = 202;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * request callbacks reach the views through it instead of touching them directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgCodeSuccess:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        int code = object.getInt("code");
                        boolean isTrue = object.optBoolean("data");
                        // A send counts as accepted only when code is 0 and data is true;
                        // optBoolean yields false when data is missing, so such replies take the
                        // error branch.
                        if (code == 0 && isTrue) {
                        } else {
                            showToast(object.optString("msg"));
                            // After 2.5 seconds cancel stops further ticks, and the explicit
                            // onFinish call restores the button, because CountDownTimer.cancel
                            // does not invoke onFinish by itself.
                            mBtnNext.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer.onFinish();
                                    }
                                }
                            }, 2500);
                            // Code -2 triggers a login, and a successful login sends the code
                            // again, which also restarts the countdown.
                            if (code == -2) {
                                LoginUtils.login(mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        UserSafeSecurityFragment.this.sendSmsCode();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or has no integer code lands here, and the
                        // countdown is left running.
                        showToast("获取验证码失败！请稍候重试");
                        e.printStackTrace();
                    }
                    break;
                case msgCodeFailed:
                    mBtnNext.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        }
                    }, 2500);
                    showToast("获取验证码失败！请稍候重试");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initData() {
        // Built with a 1000 ms interval, so the button label is refreshed about once a second over
        // 60 seconds.
        countDownTimer = new GetIdCodeCountDownTimer(countDownMillis, 1000);
        isJump = getIntent().getBooleanExtra("is_jump", false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_security;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // emptyMargin is the value from DensityUtils.b minus twice the bg_top_margin dimension;
        // the input box takes 90% of it as width and a fixed fraction of that width as height.
        double emptyMargin = (DensityUtils.b(mActivity) - AppContext.getInstance()
                .getResources().getDimensionPixelSize(R.dimen.bg_top_margin) * 2);

        double dialogWidth = emptyMargin * 0.9;
        double dialogHeight = 0.26136363636363635 * dialogWidth;

        mLlInput.getLayoutParams().width = (int) dialogWidth;
        mLlInput.getLayoutParams().height = (int) dialogHeight;

        // Button padding scales with the box height: a height of 80 px gives 15 px left and right
        // and 10 px top and bottom.
        double taxHorizontalMargin = dialogHeight * 15 / 80f;
        double taxVerticalMargin = dialogHeight * 10 / 80f;

        mBtnGetCode.setPadding(((int) taxHorizontalMargin), ((int) taxVerticalMargin)
                , ((int) taxHorizontalMargin), ((int) taxVerticalMargin));

        // The next button is sized from the box width alone, so every size here follows the same
        // base value.
        mBtnNext.getLayoutParams().width = (int) (dialogWidth * 0.8888888888888888);
        mBtnNext.getLayoutParams().height = (int) (dialogWidth * 0.8888888888888888 * 0.2885304659498208);

        // The number is only displayed; the send request carries no parameters and does not
        // include it.
        phoneNumber = UserManager.getPhone();
        mTvPhoneNumber.setText(phoneNumber);
    }


    @Override
    public void onClick(View v) {
        // Both buttons are matched by view id, and the base onClick still runs for every click.
        int id = v.getId();
        if (id == mBtnGetCode.getId()) {
            sendSmsCode();
        } else if (id == mBtnNext.getId()) {
            validateSmsCode();

        }
        super.onClick(v);
    }

    /**
     * 请求发送验证码
     */
    private void sendSmsCode() {
        hideKeyboard();
        // The countdown starts before the request is posted, so the button is disabled from the
        // first tick, before any reply arrives.
        countDownTimer.start();
        DataManage.request("/app_employee_sms_code_send", true, null, null, new RequestCallBack() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Message message = handler.obtainMessage(msgCodeSuccess, t);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        super.onFailure(strMsg);
                        Message message = handler.obtainMessage(msgCodeFailed);
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 验证验证码是否正确
     */
    private void validateSmsCode() {
        String idCode = mEdtInputCode.getText().toString();
        // When StringUtils.a returns true for the typed text, a toast asks for the code and no
        // request is sent.
        if (StringUtils.a(idCode)) {
            showToast("请输入验证码！");
            return;
        } else {
            hideKeyboard();
            // The loading dialog is dismissed only in the callback's onFinish.
            showLoadingDialog();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sms_code", idCode);
            DataManage.request("/app_employee_sms_code_validate", true, null, params, new RequestCallBack() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject object = new JSONObject(t);
                        int code = object.getInt("code");
                        int isTrue = object.optInt("data");
                        // Validation passes only for code 0 with data 1; optInt gives 0 when data
                        // is missing, so such a reply is treated as a rejection and its msg is
                        // shown.
                        if (code == 0 && isTrue == 1) {
                            navigateToResetPassword();
                        } else {
                            // On code -2 the user logs in and validation reruns with whatever is
                            // then in the input field; the server's msg is toasted in either case.
                            if (code == -2) {
                                LoginUtils.login(mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        UserSafeSecurityFragment.this.validateSmsCode();
                                    }
                                });
                            }
                            ToastUtils.show(mActivity, object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request only reaches the base handler; no toast is shown here.
                @Override
                public void onFailure(String strMsg) {
                    super.onFailure(strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        }

    }

    /**
     * 跳转至设置密码界面
     */
    private void navigateToResetPassword() {
        Map<String, Object> params = new HashMap<>();
        // The is_jump flag read from the launching intent is forwarded unchanged to the reset
        // page.
        params.put("is_jump", isJump);
        LsSimpleBackActivity.start(mActivity, params, SimpleBackPage
                .USER_SAFE_RESET);
    }

    @Override
    public void onStart() {
        // Registration covers only the started state, so a checkout_success event posted while
        // this page is stopped is not received here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Only status 3 finishes the page; any other status is ignored.
        switch (bean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks from writing to the button after the view is gone;
        // onFinish is not called here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Drives the get-code button: each tick shows the whole seconds left and keeps it disabled,
     * and onFinish restores the label and enables it; the Handler also calls onFinish directly
     * after cancelling.
     */
    private class GetIdCodeCountDownTimer extends CountDownTimer {

        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so with 59,400 ms left the label shows 59.
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtnGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setEnabled(true);
        }
    }

}
