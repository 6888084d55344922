/*
 * Runs the forgot-password phone check: the user enters a phone number, requests an SMS code from
 * /forget_sms, and typing the sixth code character sends the phone and the code to /check_forget.
 * A 60-second CountDownTimer is started before each SMS request. It disables the get-code button
 * and shows the seconds left, and resetGetCodeButton stops it early when a send is rejected or
 * fails. When the server accepts the code, the reset page opens in login mode with the phone and
 * this page finishes. A reset_passwd bus event with status 3 also closes the page.
 */
package cn.fenletro.hrbp.expect.set.safe;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CodeForgetFragment extends LsBaseFragment {
    /**
     * Length of the resend lockout in milliseconds; with the 1000 ms tick interval used in
     * initData, the button label counts down in whole seconds.
     */
    private static final int COUNTDOWN_MILLIS = 60000;
    @BindView(id = R.id.edt_input_phone)
    private EditText mEdtInputPhone;
    @BindView(id = R.id.edt_input_code)
    private EditText mEdtInputCode;
    @BindView(click = true, id = R.id.btn_get_code)
    private TextView mBtnGetCode;

    /**
     * Created in initData and set to null in onDestroy; the delayed reset in resetGetCodeButton
     * checks for null, so a reset still pending after destroy does nothing.
     */
    private CountDownTimer countDownTimer;

    public static void start(Activity activity) {
        // Passes an empty parameter map, so this page needs no input to start.
        LsSimpleBackActivity.start(activity, new HashMap<String, Object>(),
                SimpleBackPage.CODE_FORGET);
    }

    @Override
    protected void initData() {
        countDownTimer = new GetIdCodeCountDownTimer(COUNTDOWN_MILLIS, 1000);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_forget;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        Utils.showSoftInput(mActivity, mEdtInputPhone);
        mEdtInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires every time the length becomes exactly 6, so deleting from 7 back to 6, or
                // retyping the last digit, sends another check; any other length sends nothing.
                if (s.length() == 6) { // 用户输入了6位验证码
                    verifyCode();
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Only the get-code button is handled here, and every click is still passed on to the base
        // class.
        if (v.getId() == mBtnGetCode.getId()) {
            sendSmsCode();
        }
        super.onClick(v);
    }


    private void sendSmsCode() {
        String phone = mEdtInputPhone.getText().toString();
        // The phone is sent as typed; this method checks only that it is not empty.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(mActivity, "请输入手机号！");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        hideKeyboard();
        // The countdown starts before the request goes out, so the button is locked from the first
        // tick and stays locked while this send is pending.
        countDownTimer.start();
        DataManage.request("/forget_sms", false, null, params,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        try {
                            CommonHttpPostResponse msg = Parser
                                    .parseCommonHttpPostResponse(responseString);

                            // The server message is shown whatever the result; a non-zero code
                            // unlocks the button after the reset delay, while code 0 leaves the
                            // countdown running to its end.
                            ToastUtils.show(mActivity, msg.getMsg());
                            if (msg.getCode() != 0) {
                                resetGetCodeButton();
                            }
                        } catch (JSONException e) {
                            ToastUtils.show(mActivity, "服务器返回数据错误");
                            // An unreadable response unlocks the button as well.
                            resetGetCodeButton();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        super.onFailure(errorMessage);
                        // A failed request also unlocks the button after the same delay.
                        resetGetCodeButton();
                    }
                });
    }

    private void verifyCode() {
        // Final so the success callback can hand the phone to the reset page.
        final String phone = mEdtInputPhone.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(mActivity, "请输入手机号！");
            return;
        }
        String code = mEdtInputCode.getText().toString();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.show(mActivity, "请输入验证码！");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("sms_code", code);
        hideKeyboard();
        showLoadingDialog();
        DataManage.request("/check_forget", false, null, params,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        try {
                            CommonHttpPostResponse msg = Parser
                                    .parseCommonHttpPostResponse(responseString);

                            if (msg.getCode() == 0) {    // 验证通过，进入登录重置密码
                                // Code 0 means the SMS code matched, so the reset page opens in
                                // login mode for this phone and then this page finishes.
                                CodeResetFrament.startWithTypeAndPhone(mActivity, CodeResetFrament.TYPE_LOGIN, phone);
                                finish();
                            } else {
                                ToastUtils.show(mActivity, msg.getMsg());
                            }
                        } catch (JSONException e) {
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
                        // Closes the loading dialog that was opened before the request.
                        dismissDialog();
                    }
                });
    }

    private void resetGetCodeButton() {
        // Waits 2.5 s, then cancels the timer and calls its onFinish directly, because
        // CountDownTimer.cancel does not run onFinish; onFinish is what restores the label and
        // re-enables the button.
        mBtnGetCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer == null) {
                    return;
                }
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        }, 2500L);
    }

    private class GetIdCodeCountDownTimer extends CountDownTimer {
        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left come from integer division: for example, 45300 ms gives
            // "45s后重新获取". Disabling the button on every tick keeps it locked for the whole
            // countdown.
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtnGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Reached at the natural end of the countdown and also from resetGetCodeButton.
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from touching the button after destroy, and nulling the
        // field makes any pending reset skip.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }


    @Override
    public void registerBus() {
        // Registering with the default EventBus is what lets acceptEventBus receive tagged events.
        EventBus.getDefault().register(this);
        super.registerBus();
    }

    @Override
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
        super.unregisterBus();
    }

    /**
     * CodeResetFrament posts status 3 on this tag after a successful login-password reset, and
     * that status closes this page; any other status is ignored.
     */
    @Subscriber(tag = "reset_passwd")
    protected void acceptEventBus(AndroidBUSBean eventBean) {
        int requestCode = eventBean.getStatus();
        switch (requestCode) {
            case 3://修改密码
                finish();
                break;
        }
    }


}
