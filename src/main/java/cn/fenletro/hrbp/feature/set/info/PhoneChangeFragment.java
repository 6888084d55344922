/*
 * Handles the second step of changing the phone number: the user enters a new number, requests an
 * SMS code, then submits both. Requesting a code starts a 60 second countdown that disables the
 * code button; an error reply, a parse failure or a request failure cancels it and re-enables the
 * button. A successful change invalidates the stored login token and then sends the user to the
 * login page, with or without a blocking message dialog. Pressing back sets result 1017 so
 * IdentityVerificationFragment clears its password field.
 */
package cn.fenletro.hrbp.feature.set.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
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
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 手机号码修改
 */
public class PhoneChangeFragment extends LsBaseFragment {

    @BindView(id = R.id.tv_phone_old)
    private TextView mTvPhoneOld;

    @BindView(id = R.id.btn_get_code, click = true)
    private TextView mBtnGetCode;

    @BindView(id = R.id.edt_phone_new)
    private EditText mEdtPhoneNew;

    @BindView(id = R.id.edt_security_code)
    private EditText mEdtSecurityCode;

    /**
     * Created in initView and set to null in onDestroy. The countdown class and cancelCountDown
     * both act on this one instance.
     */
    private CountDownTimer countDownTimer;

    // 计时 60s
    private static final int countDownMillis = 1 * 1 * 60 * 1000;

    /**
     * Started for result with request code 117 from the fragment passed in, so that fragment
     * receives the result set on back press.
     */
    public static void launch(Fragment activity) {
        LsSimpleBackActivity.startForResult(activity, null, SimpleBackPage.USER_PHONE_CHANGE, 117);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_change;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setRightText("完成");
        mTvPhoneOld.setText("您的手机号：" + UserManager.getPhone());
        // Runs for 60000 ms with a tick every 1000 ms, so the button counts down its seconds.
        countDownTimer = new GetIdCodeCountDownTimer(countDownMillis, 1000);
    }

    @Override
    public void onViewClicked(View v) {
        // Both actions are dispatched before the base class sees the click.
        int viewId = v.getId();
        if (viewId == getTitleBuilder().getRightTextId()) {
            changePhone();
        } else if (viewId == mBtnGetCode.getId()) {
            requestSmsCode();
        }
        super.onViewClicked(v);
    }

    @Override
    public boolean handleBackPressed() {
        // Set on every back press so that the verification page clears its password field.
        activity.setResult(1017);
        return super.handleBackPressed();
    }

    private void requestSmsCode() {
        String phone = mEdtPhoneNew.getText().toString();
        if (StringUtils.a(phone)) {
            ToastUtils.show(activity, "手机号不能为空");
            return;
        }

        // Only a minimum length is enforced: 10 characters are rejected, while 11 or more pass.
        if (phone.length() < 11) {
            ToastUtils.show(activity, "手机号不满足11位，请确认后重试");
            return;
        }

        // The new number must differ from the one stored in UserManager.
        if (phone.equals(UserManager.getPhone())) {
            ToastUtils.show(activity, "新手机号与原手机号相同，请重新输入");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);

        hideKeyboard();
        // The countdown starts before the request, so the button is disabled at once. Each failing
        // path below calls cancelCountDown to undo this.
        countDownTimer.start();
        DataManage.request("/change_phone_sms", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CommonHttpPostResponse response;
                try {
                    response = Parser.parseCommonHttpPostResponse(data);
                    if (response.getCode() == 0) {
                        // On success the server's message is toasted and the countdown keeps
                        // running.
                        ToastUtils.show(activity, response.getMsg());
                    } else {
                        // Cancelled for any non-zero code, including -2; the retry after re-login
                        // calls this method again, which restarts the countdown.
                        cancelCountDown();
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    requestSmsCode();
                                }
                            });
                        } else
                            ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    cancelCountDown();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                cancelCountDown();
            }
        });

    }

    /**
     * Repeats the number checks of requestSmsCode, then also requires the SMS code before posting
     * phone and sms_code to /change_phone.
     */
    private void changePhone() {
        String phone = mEdtPhoneNew.getText().toString();
        if (StringUtils.a(phone)) {
            ToastUtils.show(activity, "手机号不能为空");
            return;
        }
        if (StringUtils.a(phone)) {
            ToastUtils.show(activity, "手机号不能为空");
            return;
        }

        if (phone.length() < 11) {
            ToastUtils.show(activity, "手机号不满足11位，请确认后重试");
            return;
        }
        if (phone.equals(UserManager.getPhone())) {
            ToastUtils.show(activity, "新手机号与原手机号相同，请重新输入");
            return;
        }

        String securityCode = mEdtSecurityCode.getText().toString();
        if (StringUtils.a(securityCode)) {
            ToastUtils.show(activity, "验证码不能为空");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("sms_code", securityCode);
        hideKeyboard();
        showLoadingDialog();
        DataManage.request("/change_phone", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CommonHttpPostResponse response;
                try {
                    response = Parser.parseCommonHttpPostResponse(data);
                    if (response.getCode() == 0) {
                        // Held in a final local so that the logout callback can use the server
                        // message after the token is invalidated.
                        final String logoutMsg = response.getMsg();
                        // The prompt waits for the invalidate callback, so the move to the login
                        // page follows the token invalidation.
                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                showLogoutPrompt(logoutMsg);
                            }
                        });
                    } else if (response.getCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                changePhone();
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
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

    /**
     * Takes the user to the login page. When the message passes the StringUtils check it does so
     * at once; otherwise it waits until the user confirms a dialog showing that message. Both
     * paths run the same activity-stack call and then start the login page.
     */
    private void showLogoutPrompt(String msg) {
        if (StringUtils.a(msg)) {
            KJActivityStack.a().e();
            LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_LOGIN);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage(msg);
            // Not cancelable, so the button is the only way out of the dialog and the login page
            // always follows.
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KJActivityStack.a().e();
                    LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_LOGIN);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Drives the code button. Each tick disables it and shows the whole seconds left, e.g. 42300
     * ms shows 42s后重新获取. onFinish restores the label, the blue background and the enabled state.
     */
    private class GetIdCodeCountDownTimer extends CountDownTimer {

        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtnGetCode.setBackgroundResource(R.drawable.bg_deep_gray_conner);
            mBtnGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setBackgroundResource(R.drawable.bg_blue_conner);
            mBtnGetCode.setEnabled(true);
        }
    }

    private void cancelCountDown() {
        // Posted through the button so the reset runs on the main thread, whichever thread the
        // callback uses. The null check covers a post that runs after onDestroy has cleared the
        // timer.
        mBtnGetCode.post(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    // cancel() does not call onFinish, so onFinish is called directly to restore
                    // the button.
                    countDownTimer.onFinish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelled here so that no tick touches the views after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
