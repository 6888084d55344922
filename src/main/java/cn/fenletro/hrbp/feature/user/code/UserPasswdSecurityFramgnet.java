/*
 * Verifies the logged-in user's phone by SMS before the user can set a new password. initView
 * sizes the input row and the buttons and shows the phone taken from UserManager. The get-code
 * button starts a 60-second countdown and posts /forget_sms. The next button posts /check_forget
 * with the entered code and, on success, opens the USER_RESET_PASSWD page with the phone. The
 * countdown timer is shared by the request path, the delayed reset and onDestroy, and a
 * reset_passwd event with status 3 closes this page once the new password is saved.
 */
package cn.fenletro.hrbp.feature.user.code;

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
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.Subscriber;

public class UserPasswdSecurityFramgnet extends LsBaseFragment {
    /**
     * Sixty seconds; initData pairs this with a 1000 ms tick interval.
     */
    private static final int COUNTDOWN_MILLIS = 60 * 1000;

    @BindView(id = R.id.ll_input)
    private ViewGroup mLlInput;

    /**
     * 显示手机号的TextView
     */
    @BindView(id = R.id.tv_phone_number)
    private TextView mTvPhoneNumber;

    /**
     * 输入验证码控件
     */
    @BindView(id = R.id.edt_input_code)
    private EditText mEdtInputCode;

    /**
     * 获取验证码控件
     */
    @BindView(id = R.id.btn_get_code, click = true)
    private TextView mBtnGetCode;

    /**
     * 下一步
     */
    @BindView(id = R.id.btn_next, click = true)
    private TextView mBtnNext;

    /**
     * 按钮状态变化
     */
    private CountDownTimer countDownTimer;

    /**
     * Set in initView from UserManager, sent in both requests, and passed on to the reset page.
     */
    private String phone;

    @Override
    protected void initData() {
        // Created once per fragment. onDestroy cancels it and sets the field to null, and
        // resetCountDown checks for that null.
        countDownTimer = new GetIdCodeCountDownTimer(COUNTDOWN_MILLIS, 1000);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_passwd_security;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        double width = DensityUtils.b(mContext);
        double margin = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin)*2;
        double phoneBgWidth = width - margin;
        phoneBgWidth *= 0.9;
        double phoneBgHeight = 23d / 88d * phoneBgWidth;

        mLlInput.getLayoutParams().width = (int) phoneBgWidth;
        mLlInput.getLayoutParams().height = (int) phoneBgHeight;

        // The get-code paddings scale with the row height. For example, a 160 px row gives 30 px
        // left and right and 20 px top and bottom after the int casts.
        int phonePadding = (int) (phoneBgHeight * 15 / 80);
        int phoneCodePadding = (int) (phoneBgHeight * 10 / 80);

        mBtnGetCode.setPadding(phonePadding, phoneCodePadding, phonePadding, phoneCodePadding);

        mBtnNext.getLayoutParams().width = (int) (phoneBgWidth * (960d / 1080d));
        // Uses the same width and height ratios as the confirm button on the reset page, computed
        // from the row width.
        mBtnNext.getLayoutParams().height = (int) (phoneBgWidth * (960d / 1080d) * (161d / 558d));

        // The phone shown is the same value sent to /forget_sms and /check_forget; this page
        // offers no way to edit it.
        phone = UserManager.getPhone();
        mTvPhoneNumber.setText(phone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == mBtnGetCode.getId()){
            requestSmsCode();
        } else if(id == mBtnNext.getId()){
            verifySmsCode();
        }
        super.onClick(v);
    }

    private void requestSmsCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        hideKeyboard();
        // The timer starts before the request goes out, so the button is disabled from the first
        // tick without waiting for the response.
        countDownTimer.start();
        DataManage.post("/forget_sms", false, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    // The server's message is shown whether the code is zero or not. Only a
                    // non-zero code, an unreadable body or a failed request re-enables the button
                    // early.
                    ToastUtils.show(mContext, response.getMsg());
                    if (response.getCode() != 0) {
                        resetCountDown();
                    }
                } catch (JSONException e) {
                    ToastUtils.show(mContext, "服务器返回数据错误");
                    resetCountDown();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorNo) {
                super.onFailure(errorNo);
                resetCountDown();
            }
        });
    }

    private void verifySmsCode() {
        String smsCode = mEdtInputCode.getText().toString();
        // An entry that StringUtils.a accepts stops here with a toast, and no request is sent.
        if (StringUtils.a(smsCode)) {
            showToast("请输入验证码！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("sms_code", smsCode);
            hideKeyboard();
            showLoadingDialog();
            DataManage.post("/check_forget", false, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                        // On code 0 the reset page opens with the phone under PHONE_KEY, and this
                        // page stays underneath until the reset page's event closes it.
                        if (response.getCode() == 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put(UserPasswdResetFragment.PHONE_KEY, phone);
                            LsSimpleBackActivity.start(mContext, map, SimpleBackPage.USER_RESET_PASSWD);
                        } else {
                            ToastUtils.show(mContext, response.getMsg());
                        }
                    } catch (JSONException e) {
                        ToastUtils.show(mContext, "服务器返回数据错误");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorNo) {
                    super.onFailure(errorNo);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismisses the loading dialog opened before /check_forget.
                    dismissDialog();
                }
            });
        }
    }

    private void resetCountDown() {
        // Waits 2500 ms, then stops the timer and calls onFinish directly, because
        // CountDownTimer.cancel does not run onFinish. This re-enables the get-code button and
        // restores its label.
        mBtnNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the timer is released in onDestroy
                if (countDownTimer == null) {
                    return;
                }
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        }, 2500);
    }

    /**
     * Drives the get-code button. Each tick disables it and shows the remaining seconds; it is
     * enabled with its default label when time runs out or when resetCountDown calls onFinish.
     */
    private class GetIdCodeCountDownTimer extends CountDownTimer {
        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59,400 ms shows 59.
            mBtnGetCode.setText((millisUntilFinished / 1000) + "s后重新获取");
            mBtnGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setEnabled(true);
        }
    }

    /**
     * LsBaseFragment keeps this page registered until onDestroy, so the event reaches it while the
     * reset page covers it. UserPasswdResetFragment posts status 3 after a successful reset, which closes this page as
     * well. Other statuses are ignored.
     */
    @Subscriber(tag = "reset_passwd")
    protected void acceptEventBus(AndroidBUSBean aBean) {
        int status = aBean.getStatus();
        switch (status) {
            case 3:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks on views that are going away. Setting the field to null makes a
        // pending resetCountDown runnable return without touching the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
