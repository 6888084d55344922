/*
 * Runs the first step of password recovery: the user enters a phone number, asks for an SMS code,
 * and the code is checked as soon as six characters are typed. requestSmsCode posts the phone to
 * /forget_sms and starts a 60-second GetIdCodeCountDownTimer that locks the get-code button; a
 * failed reply stops it early through cancelCountDown. checkSmsCode posts phone and code to
 * /check_forget and, on code 0, opens CodeResetFrament in login mode with the same phone and
 * closes this page. mEmptyLayout's error type is set from network availability at start, on some
 * taps and after each SMS request.
 */
package cn.fenletro.hrbp.feature.set.safe;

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
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.Subscriber;

/**
 * 忘记密码 找回
 */
public class CodeForgetFragment extends LsBaseFragment {

    @BindView(id = R.id.edt_input_phone)
    private EditText mEdtInputPhone;

    @BindView(id = R.id.edt_input_code, click = false)
    private EditText mEdtInputCode;

    @BindView(click = true, id = R.id.btn_get_code)
    private TextView mBtnGetCode;

    @BindView(click = true, id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    /**
     * Created in initData and shared by requestSmsCode, cancelCountDown and onDestroy; onDestroy
     * sets it to null, which the null check in cancelCountDown relies on.
     */
    private CountDownTimer countDownTimer;

    /**
     * Sixty seconds, counted down in one-second ticks; GetIdCodeCountDownTimer shows the remaining
     * whole seconds on the button.
     */
    private static final int COUNTDOWN_MILLIS = 1000 * 60;

    /**
     * Opens this page inside LsSimpleBackActivity with an empty extras map, since the page takes
     * no input.
     */
    public static void start(Activity activity) {
        Map<String, Object> data = new HashMap<>();
        LsSimpleBackActivity.start(activity, data, SimpleBackPage.CODE_FORGET);
    }

    @Override
    protected void initData() {
        // Built once here and reused for every SMS request, so requestSmsCode calls start on it
        // without a null check.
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
        Utils.showSoftInput(activity, mEdtInputPhone);
        mEdtInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reaching exactly six characters sends the check with no button press; each time
                // the field grows to six again, such as after a delete and retype, another check
                // is sent, and longer input never triggers it.
                if (editable.length() == 6) {
                    checkSmsCode();
                }
            }
        });
        // The empty layout's state follows network availability: type 4 when connected, 1 when
        // not.
        mEmptyLayout.setErrorType(CheckerUtils.isNetworkAvailable() ? 4 : 1);
    }

    @Override
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                requestSmsCode();
                break;
            case R.id.error_layout:
                // A tap on the empty layout re-checks the network only when its state is 1, 3 or
                // 5; in any other state the tap is ignored.
                if (mEmptyLayout.getErrorState() == 1
                        || mEmptyLayout.getErrorState() == 3
                        || mEmptyLayout.getErrorState() == 5) {
                    mEmptyLayout.setErrorType(CheckerUtils.isNetworkAvailable() ? 4 : 1);
                }
                break;
        }
    }

    /**
     * 获取忘记密码短信验证码
     */
    private void requestSmsCode() {
        // Without a network the layout is switched to type 1 and neither the timer nor the request
        // starts.
        if (!CheckerUtils.isNetworkAvailable()) {
            mEmptyLayout.setErrorType(1);
            return;
        }
        final String phone = mEdtInputPhone.getText().toString();
        if (StringUtils.a(phone)) {
            ToastUtils.show(activity, "请输入手机号！");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        hideKeyboard();
        // The countdown starts before the reply arrives, so the button is locked while the request
        // is in flight; each failure path below unlocks it through cancelCountDown.
        countDownTimer.start();
        DataManage.request("/forget_sms", false, null, data, new RequestCallBack() {
            @Override
            public void onNext(String json) {
                // Any reply, even a refusal, first resets the layout to type 4; a non-zero code
                // then sets it back to 1 and frees the button, while the server's message is shown
                // in both cases.
                mEmptyLayout.setErrorType(4);
                super.onNext(json);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(json);
                    ToastUtils.show(activity, result.getMsg());
                    if (result.getCode() != 0) {
                        cancelCountDown();
                        mEmptyLayout.setErrorType(1);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    cancelCountDown();
                    e.printStackTrace();
                    mEmptyLayout.setErrorType(1);
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                mEmptyLayout.setErrorType(1);
                cancelCountDown();
            }
        });
    }

    /**
     * 校验验证码是否有效
     */
    private void checkSmsCode() {
        // Both fields are read again at check time, so the phone sent here is whatever the field
        // holds now, not necessarily the one the SMS went to.
        final String phone = mEdtInputPhone.getText().toString();
        if (StringUtils.a(phone)) {
            ToastUtils.show(activity, "请输入手机号！");
            return;
        }
        final String code = mEdtInputCode.getText().toString();
        if (StringUtils.a(code)) {
            ToastUtils.show(activity, "请输入验证码！");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("sms_code", code);
        hideKeyboard();
        showLoadingDialog();
        DataManage.request("/check_forget", false, null, data, new RequestCallBack() {
            @Override
            public void onNext(String json) {
                super.onNext(json);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(json);
                    if (result.getCode() == 0) {
                        // On success the reset page receives this phone as EXTRA_PHONE, which its
                        // login reset sends to /reset_passwd, and this page closes at once.
                        CodeResetFrament.start(activity, CodeResetFrament.TYPE_LOGIN, phone);
                        goBack();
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
                // Closes the loading dialog opened in checkSmsCode.
                dismissDialog();
            }
        });
    }

    private class GetIdCodeCountDownTimer extends CountDownTimer {

        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59800 ms left shows as "59s后重新获取". The button
            // is disabled again on every tick.
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtnGetCode.setEnabled(false);
        }


        /**
         * Runs at the end of the 60 seconds and also directly from cancelCountDown, putting the
         * button back to its clickable state.
         */
        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setEnabled(true);
        }
    }

    /**
     * 停止计时
     */
    private void cancelCountDown() {
        // The work is posted to the button's queue so the view is changed on the UI thread that
        // owns it. CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to
        // restore the button text and enable it.
        mBtnGetCode.post(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from touching the destroyed views, and clearing the field
        // makes any cancelCountDown runnable still queued do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mEmptyLayout != null) {
            mEmptyLayout.release();
        }
        super.onDestroy();
    }

    /**
     * Receives the AndroidBUSBean(3) that CodeResetFrament posts under the "reset_passwd" tag
     * after a successful login reset, and closes this page if it is still open.
     */
    @Subscriber(tag = "reset_passwd")
    protected void acceptEventBus(AndroidBUSBean event) {
        if (event.getStatus() == 3) {
            goBack();
        }
    }
}
