/*
 * Lets a user move their account to a new phone number with two requests: the code button sends
 * the typed number to /change_phone_sms to get an SMS code, and the next button posts the number
 * and that code to /change_phone. onClick routes both buttons. A 60-second CountDownTimer held in
 * codeTimer keeps the code button disabled with a running label until it ends, or until
 * scheduleButtonReset ends it early after a failed send. A server code of -2 on either request
 * runs LoginUtils.login, and the same method runs again once login succeeds. After a successful
 * change the local token is invalidated, and showChangeResult sends the user to the login page,
 * either at once or through a dialog.
 */
package cn.fenletro.hrbp.feature.user.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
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
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class UserChangePhoneFragment extends LsBaseFragment {
    @BindView(id = R.id.ll_input)
    private ViewGroup mLlInput;
    @BindView(id = R.id.edt_input_phone)
    private TextView mEdtInputPhone;
    @BindView(id = R.id.edt_input_code)
    private EditText mEdtInputCode;
    @BindView(click = true, id = R.id.btn_get_code)
    private TextView mBtnGetCode;
    @BindView(click = true, id = R.id.btn_next)
    private TextView mBtnNext;
    /**
     * Total countdown length; with the 1000 ms tick set in initData, the code button stays locked
     * for about 60 seconds.
     */
    private static final int COUNTDOWN_MILLIS = 60000;
    /**
     * Created in initData, started by sendSmsCode, cut short by scheduleButtonReset, and cancelled
     * and set to null in onDestroy, so any later access must check for null.
     */
    private CountDownTimer codeTimer;


    @Override
    protected void initData() {
        codeTimer = new GetIdCodeCountDownTimer(COUNTDOWN_MILLIS, 1000);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_phone;
    }

    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        // Width is the DensityUtils.b(mContext) value less twice the bg_top_margin dimension,
        // scaled by 0.9; for example 1080 with a 40 px margin gives (1080 - 80) * 0.9 = 900.
        double parWidth = (DensityUtils.b(mContext) - AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin) * 2) * 0.9;
        // Height follows width by a fixed ratio, so 900 gives about 235.2, which the int casts
        // below truncate to 235.
        double parHeight = parWidth * 0.26136363636363635;
        mEdtInputPhone.getLayoutParams().width = (int) parWidth;
        mEdtInputPhone.getLayoutParams().height = (int) parHeight;
        mLlInput.getLayoutParams().width = (int) parWidth;
        mLlInput.getLayoutParams().height = (int) parHeight;
        // Code-button padding scales with row height: 235.2 * 15 / 80 gives 44 horizontally and
        // 235.2 * 10 / 80 gives 29 vertically after truncation.
        int paddingH = (int) (parHeight * 15 / 80);
        int paddingV = (int) (parHeight * 10 / 80);
        mBtnGetCode.setPadding(paddingH, paddingV, paddingH, paddingV);
        // The next button takes 8/9 of the input width and a fixed ratio of that for its height,
        // so 900 gives 800 by 230.
        mBtnNext.getLayoutParams().width = (int) (parWidth * 0.8888888888888888);
        mBtnNext.getLayoutParams().height = (int) (parWidth * 0.8888888888888888 * 0.2885304659498208);
        Utils.showSoftInput(mContext, mEdtInputPhone);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Clicks are dispatched by comparing view ids; every click, matched or not, is also passed
        // to the base handler afterwards.
        if (vId == mBtnGetCode.getId()) {
            sendSmsCode();
        } else if (vId == mBtnNext.getId()) {
            submitPhoneChange();
        }
        super.onClick(v);
    }

    private void sendSmsCode() {
        String phone = mEdtInputPhone.getText().toString();
        // When StringUtils.a holds for the number, only a prompt toast appears: no request is sent
        // and the timer is not started.
        if (StringUtils.a(phone)) {
            showToast("请输入手机号！");
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("phone", phone);
            hideKeyboard();
            // The timer starts before the request goes out, so the button locks from the first
            // tick instead of waiting for the reply; each failure path below calls
            // scheduleButtonReset to unlock it.
            codeTimer.start();
            DataManage.request("/change_phone_sms", true, null, param, new RequestCallBack() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(s);
                        // On code 0 the server message is shown and the countdown is left to run
                        // its full minute.
                        if (commonHttpPostResponse.getCode() == 0) {
                            ToastUtils.show(mContext, commonHttpPostResponse.getMsg());
                        } else {//失败
                            // Every non-zero code, -2 included, schedules the code button to be
                            // released 2.5 seconds later.
                            scheduleButtonReset();
                            if (commonHttpPostResponse.getCode() == -2) {
                                //重新登陆后在提交
                                LoginUtils.login(mContext, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        // The retry re-reads the phone field, so it uses whatever
                                        // is typed when login finishes.
                                        sendSmsCode();
                                    }
                                });
                            } else {
                                ToastUtils.show(mContext, commonHttpPostResponse.getMsg());
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed gets a fixed toast and also frees the
                        // button.
                        ToastUtils.show(mContext, "服务器返回数据错误");
                        scheduleButtonReset();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    // A network failure frees the button too; no toast is raised in this method.
                    scheduleButtonReset();
                }
            });
        }
    }

    private void submitPhoneChange() {
        String phone = mEdtInputPhone.getText().toString();
        // The phone is checked before the code, and only the first field that StringUtils.a flags
        // gets a prompt.
        if (StringUtils.a(phone)) {
            showToast("请输入手机号！");
        } else {
            String code = mEdtInputCode.getText().toString();
            if (StringUtils.a(code)) {
                showToast("请输入验证码！");
            } else {
                Map<String, Object> param = new HashMap<>();
                param.put("phone", phone);
                param.put("sms_code", code);
                hideKeyboard();
                // The loading dialog is closed in the callback's onFinish rather than in each
                // branch.
                showLoadingDialog();
                DataManage.request("/change_phone", true, null, param, new RequestCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        try {
                            CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(s);
                            if (commonHttpPostResponse.getCode() == 0) {
                                //作废本地token
                                UserToken.getLocalStoredToken().invalidate(null);
                                String msg = commonHttpPostResponse.getMsg();
                                showChangeResult(msg);
                            } else {//失败
                                if (commonHttpPostResponse.getCode() == -2) {
                                    //重新登陆后在提交
                                    LoginUtils.login(mContext, new LoginResultListener() {
                                        @Override
                                        public void onLoginSuccess() {
                                            // The retry re-reads both fields after login.
                                            submitPhoneChange();
                                        }
                                    });
                                } else {
                                    ToastUtils.show(mContext, commonHttpPostResponse.getMsg());
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtils.show(mContext, "服务器返回数据错误");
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
                        dismissDialog();
                    }
                });
            }
        }
    }

    private void showChangeResult(String msg) {
        // When StringUtils.a holds for msg, the user goes straight to login; otherwise a dialog
        // explains the result first.
        if (StringUtils.a(msg)) {
            // KJActivityStack.a().e() runs before the login page starts, both here and in the
            // dialog's button.
            KJActivityStack.a().e();
            LsSimpleBackActivity.start(mContext, null, SimpleBackPage.USER_LOGIN);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            // Only "changed" and "edited" set a message; any other value leaves the dialog with
            // just its title and button.
            switch (msg) {
                case "changed":
                    builder.setMessage("手机号变更成功！"+ StringUtils.a(mEdtInputPhone.getText().toString()) + "之前已生成过示例平台帐号，请使用此新手机号对应的密码重新登录");
                    break;
                case "edited":
                    builder.setMessage("手机号变更成功！请使用原密码重新登录");
                    break;
            }
            // Because the dialog can't be cancelled, the confirm button is the only way out, and
            // it always leads to the login page.
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KJActivityStack.a().e();
                    LsSimpleBackActivity.start(mContext, null, SimpleBackPage.USER_LOGIN);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void scheduleButtonReset() {
        // The reset runs 2500 ms later on the UI thread through the view's postDelayed, not at
        // once.
        mBtnNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the timer is released in onDestroy
                if (codeTimer != null) {
                    codeTimer.cancel();
                    // cancel stops further ticks but does not call onFinish, so onFinish is called
                    // by hand to restore the label and re-enable the button.
                    codeTimer.onFinish();
                }
            }
        }, 2500);
    }

    private class GetIdCodeCountDownTimer extends CountDownTimer {
        public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, so 59400 ms left shows 59.
            mBtnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取");
            // Disabling on every tick keeps the button locked for the whole run; onFinish is the
            // only place that enables it again.
            mBtnGetCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setText("获取验证码");
            mBtnGetCode.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from touching views after destruction, and the null assignment is
        // what the delayed reset checks for.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        super.onDestroy();
    }
}
