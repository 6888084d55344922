/*
 * Runs the first step of password recovery: the user enters a phone number, asks /forget_sms for
 * an SMS code, then submits the phone and code to /check_forget. Clicks reach onClick and branch
 * to requestSmsCode or submitPhoneAndCode, and each checks its inputs before sending. A single
 * GetIdCodeCountDownTimer is created in initData and released in onDestroy. It locks the get-code
 * button while a code is pending, and resetGetCodeButton unlocks it early when a request fails.
 * Once the check passes, the reset page opens with the phone number, and this page finishes when
 * an event tagged forget_passwd with status 3 arrives.
 */
package cn.fenletro.hrbp.feature.login;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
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
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 忘记密码页面
 */
public class LoginForgetPasswdFragment extends LsBaseFragment {

    // 获取验证码倒计时的常量值
    private final static int COUNTDOWN_TOTAL_MILLIS = 60000;

    @BindView(id = R.id.ll_input)
    private ViewGroup mLlInput;
    @BindView(id = R.id.edt_input_phone)
    private EditText mEdtInputPhone;
    @BindView(id = R.id.edt_input_code)
    private EditText mEdtInputCode;
    @BindView(id = R.id.btn_get_code, click = true)
    private TextView mBtnGetCode;
    @BindView(id = R.id.btn_next, click = true)
    private TextView mBtnNext;

    // 获取手机校验码时使用的倒计时类
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_passwd;
    }

    // 初始化数据
    @Override
    protected void initData() {
        // Built once and reused for every code request; with a 1000 ms interval the 60000 ms total
        // gives about one tick per second, and onDestroy cancels and nulls it, which
        // resetGetCodeButton checks for.
        countDownTimer = new GetIdCodeCountDownTimer(COUNTDOWN_TOTAL_MILLIS, 1000);
        super.initData();
    }
    // 初始化
    @Override
    protected void initView(View root) {
        super.initView(root);
        // 自定义过的layout根据屏幕尺寸完成自适应
        double w = 0.9 * (DensityUtils.b(mContext) - 2 * AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin));
        double h = 23.0 / 88 * w;
        mEdtInputPhone.getLayoutParams().width = (int) w;
        mEdtInputPhone.getLayoutParams().height = (int) h;
        mLlInput.getLayoutParams().width = (int) w;
        mLlInput.getLayoutParams().height = (int) h;
        // 按输入框高度设置获取验证码按钮的内边距
        mBtnGetCode.setPadding((int) (15.0 * h / 80), (int) (h * 10.0 / 80),
                (int) (15.0 * h / 80), (int) (h * 10.0 / 80));
        // The next button spans 16/18 of w, which is 800 px when w = 900, and its height is that
        // unrounded width times a fixed ratio.
        mBtnNext.getLayoutParams().width = (int) (16 * 1.0 / 18 * w);
        mBtnNext.getLayoutParams().height = (int) (16 * 1.0 / 18 * w * 0.2885304659498208);
        Utils.showSoftInput(mContext, mEdtInputPhone);
    }
    // 点击事件
    @Override
    public void onClick(View v) {
        // Views are compared by id, so only the two click-enabled buttons start requests; the base
        // class's onClick still runs afterwards for every click.
        if (v.getId() == mBtnGetCode.getId()) {
            // 获取验证码
            requestSmsCode();
        } else if (v.getId() == mBtnNext.getId()) {
            // 点击下一步
            submitPhoneAndCode();
        }
        super.onClick(v);
    }

    // 网络请求：1.获取验证码
    private void requestSmsCode() {
        String phone = mEdtInputPhone.getText().toString();
        // When StringUtils.a rejects the phone text, a toast is shown and the method returns
        // before the timer starts, so the button is only locked when a request is actually sent.
        if (StringUtils.a(phone)) {
            showToast("请输入手机号！");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        hideKeyboard();
        // 发送验证码，并且按钮变成倒计时
        countDownTimer.start();
        DataManage.request("/forget_sms", false, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The server message is shown whether or not the request succeeded; a nonzero code
                // or a body Parser cannot read unlocks the button, while code 0 leaves the
                // countdown running to its end.
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                    ToastUtils.show(mContext, response.getMsg());
                    if (response.getCode() != 0) {
                        // 请求失败，取消倒计时重设按钮
                        resetGetCodeButton();
                    }
                } catch (JSONException e) {
                    ToastUtils.show(mContext, "服务器返回数据错误");
                    resetGetCodeButton();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // 网络请求失败，取消倒计时重设按钮
                resetGetCodeButton();
            }
        });
    }
    // 网络请求：2.校验手机号和验证码(下一步)
    private void submitPhoneAndCode() {
        // Inputs are checked phone first and code second, each returning with its own toast when
        // StringUtils.a rejects it, so a code problem is reported only after the phone passes.
        final String phone = mEdtInputPhone.getText().toString();
        if (StringUtils.a(phone)) {
            showToast("请输入手机号！");
            return;
        }
        final String smsCode = mEdtInputCode.getText().toString();
        if (StringUtils.a(smsCode)) {
            showToast("请输入验证码！");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("sms_code", smsCode);
        hideKeyboard();
        // The loading dialog shown here is closed only in the callback's onFinish below.
        showLoadingDialog();
        DataManage.request("/check_forget", false, null, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        try {
                            CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                            // Code 0 opens the reset page and passes the phone under
                            // LoginResetPasswdFragment.KEY_PHONE, which that page reads in
                            // initData; this page is not finished here.
                            if (response.getCode() == 0) {
                                // 手机号和短信验证码没问题，进入重设密码页面
                                Map<String, Object> args = new HashMap<>();
                                args.put(LoginResetPasswdFragment.KEY_PHONE, phone);
                                LsSimpleBackActivity.start(mContext, args, SimpleBackPage.LOGIN_RESET_PASSWD);
                            } else {
                                ToastUtils.show(mContext, response.getMsg());
                            }
                        } catch (JSONException e) {
                            ToastUtils.show(mContext, "服务器返回数据错误");
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    // 延时取消倒计时并重设按钮
    private void resetGetCodeButton() {
        // Runs 2500 ms later on the UI thread through mBtnNext's message queue.
        // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to restore
        // the text and enable the button.
        mBtnNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 页面已销毁时倒计时器已释放
                if (countDownTimer == null) {
                    return;
                }
                // 取消倒计时
                countDownTimer.cancel();
                // 手动重置按钮样式
                countDownTimer.onFinish();
            }
        }, 2500);
    }
    // 获取手机验证码的倒计时类，onTick:每次计时更新按钮文字，onFinish:恢复按钮
    private class GetIdCodeCountDownTimer extends CountDownTimer {
        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining whole seconds are shown, truncated, so 45500 ms left reads as 45s; the
            // button is disabled again on every tick.
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtnGetCode.setEnabled(false);
        }
        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        // Registration lasts from onStart to onStop, so acceptEventBus only runs while this page
        // is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscriber(tag = "forget_passwd")
    protected void acceptEventBus(AndroidBUSBean event) {
        // Status 3 is the value LoginResetPasswdFragment posts under the forget_passwd tag after a
        // successful reset; any other status is ignored.
        switch (event.getStatus()) {
            case 3: {
                finish();
            }
        }
    }

    // 页面销毁时释放倒计时器
    @Override
    public void onDestroy() {
        // Nulling the field after cancel lets a pending resetGetCodeButton runnable see that the
        // page is gone and return without touching the views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
