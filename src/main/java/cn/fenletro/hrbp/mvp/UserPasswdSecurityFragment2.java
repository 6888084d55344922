/*
 * Runs the SMS verification step before a password reset, acting as the view half of a presenter
 * pair. initView sizes the input row and buttons, then creates the presenter, attaches this
 * fragment and starts it. From then on the presenter calls back into the view methods to fill the
 * phone number, read the typed code, show or hide loading, and start or stop the resend countdown.
 * Clicks on the two buttons go to sendSmsCode and checkSmsCode. toResetPassword opens the reset
 * page with the phone number.
 */
package cn.fenletro.hrbp.mvp;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.Subscriber;

public class UserPasswdSecurityFragment2 extends LsBaseFragment implements UserPasswdSecurityContact.View {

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

    /**
     * Length of the resend lock-out; with the 1000 ms interval set in initData, the button label
     * changes once per second.
     */
    private static final int COUNTDOWN_MILLIS = 60 * 1000;

    /**
     * Built once in initData, started by startCountDown, and cancelled and set to null in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;

    private UserPasswdSecurityContact.Presenter presenter;

    @Override
    protected void initData() {
        // Created here so that startCountDown and stopCountDown both have a timer to act on.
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
        // The input row is 90% of DensityUtils.b(activity) minus bg_top_margin on each side, and
        // every size below scales from it. If that difference is 1000 px, s is 900 and H is 235.2,
        // so the row is 900 by 235. The code button gets 44 px by 29 px padding, and the next
        // button is 800 by 230 px.
        double s = 0.90 * (DensityUtils.b(activity) -
                2 * AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin));
        double H = 23 / 88d * s;
        mLlInput.getLayoutParams().width = (int) s;
        mLlInput.getLayoutParams().height = (int) H;
        int px = (int) (15 * H / 80);
        int py = (int) (10 * H / 80);
        mBtnGetCode.setPadding(px, py, px, py);
        mBtnNext.getLayoutParams().width = (int) (8d / 9 * s);
        mBtnNext.getLayoutParams().height = (int) (8d / 9 * s * 0.2885304659498208);

        // The presenter is created only after the views are bound and sized, so its start call can
        // already reach setPhoneNumber and the other view methods.
        presenter = new UserPasswdSecurityPresenterImpl(activity);
        presenter.attachView(this);
        presenter.start();
    }

    @Override
    public void setPhoneNumber(String phone) {
        mTvPhoneNumber.setText(phone);
    }

    @Override
    public String getInputCode() {
        return mEdtInputCode.getText().toString();
    }

    @Override
    public void showProgressView() {
        showLoadingDialog();
    }

    @Override
    public void showLoadingView() {
        showLoadingDialog();
    }

    @Override
    public void hideLoadingView() {
        dismissDialog();
    }

    @Override
    public void hideSoftInput() {
        hideKeyboard();
    }

    @Override
    public void startCountDown() {
        countDownTimer.start();
    }

    @Override
    public void stopCountDown() {
        // 一定延时后停止计时器
        mBtnNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check covers onDestroy clearing the timer during the 2.5 s wait.
                // onFinish is called by hand because cancel alone leaves the countdown text and
                // the disabled state in place.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }
        }, 2500);
    }

    @Override
    public void toResetPassword(String phone) {
        Map<String, Object> map = new HashMap<>();
        // The number goes to the reset page under the key "phone".
        map.put("phone", phone);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.USER_RESET_PASSWD);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == mBtnGetCode.getId()) {
            presenter.sendSmsCode();
        } else if (vid == mBtnNext.getId()) {
            presenter.checkSmsCode();
        }

        super.onClick(v);
    }

    /**
     * LsBaseFragment keeps this page registered until onDestroy, so the event reaches it while the
     * reset page covers it. Only status 3 closes the page. Every other status is ignored.
     */
    @Subscriber(tag = "reset_passwd")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        switch (busBean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks from touching the button after teardown. Nulling the
        // field makes a still-pending stopCountDown runnable do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private class GetIdCodeCountDownTimer extends CountDownTimer {

        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, so 59999 ms reads 59. The button is disabled again on
            // every tick until onFinish re-enables it.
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
