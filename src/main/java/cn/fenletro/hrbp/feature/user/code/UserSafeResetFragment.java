/*
 * Sets a new safe password in two steps, entry and confirmation, driven by the step field. In the
 * input step the text watcher stores each text in firstPassword and moves to STEP_CONFIRM once it
 * reaches six characters. In the confirm step it compares an entry of six or more characters with
 * firstPassword and calls updatePassword on a match. setStep switches steps by clearing the input
 * and changing the tip, and back during confirmation returns to STEP_INPUT. A saved password posts
 * status 3 under 'checkout_success' and finishes the page, first opening the pay slip page when
 * EXTRA_IS_JUMP was passed.
 */
package cn.fenletro.hrbp.feature.user.code;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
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
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserSafeResetFragment extends LsBaseFragment {

    /**
     * Intent extra read in readIntentExtras; UserSafeInputFragment sets it to true when the user
     * comes from the password prompt.
     */
    public static final String EXTRA_IS_JUMP = "is_jump";

    @BindView(id = R.id.edt_input)
    private EditText mEdtInput;
    @BindView(id = R.id.tv_tip)
    private TextView mTvTip;

    /**
     * The two values only need to differ from each other; step holds one of them, but it is 0
     * until initView calls setStep(STEP_INPUT), and the watcher ignores text while step is 0.
     */
    public static final int STEP_INPUT = 0x1002;
    public static final int STEP_CONFIRM = 0x1003;
    private int step;

    /**
     * Text from the input step, kept while confirming and compared with the confirmation entry; it
     * is cleared on every return to STEP_INPUT.
     */
    private String firstPassword;
    private boolean isJump = false;

    @Override
    protected void readIntentExtras() {
        isJump = getIntent().getBooleanExtra(EXTRA_IS_JUMP, false);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_reset;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        double inputWidth = (DensityUtils.b(mContext) -  AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin) * 2) * 0.9;

        mEdtInput.getLayoutParams().width = (int) inputWidth;
        mEdtInput.getLayoutParams().height = (int) (inputWidth * 0.26136363636363635);
        mEdtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (step == STEP_INPUT) {
                    firstPassword = s.toString();
                    if (s.length() >= 6) {
                        setStep(STEP_CONFIRM);
                    }
                } else if (step == STEP_CONFIRM) {
                    if (s.length() >= 6) {
                        // A mismatch only toasts and leaves the text, so later edits at six or
                        // more characters are compared again.
                        if (s.toString().equals(firstPassword)) {
                            updatePassword();
                        } else {
                            showToast("两次输入密码不一致,请重新输入!");
                        }
                    }
                }


            }
        });
        Utils.showSoftInput(mContext, mEdtInput);
        // Called after the watcher is attached, so the text clearing inside setStep runs through
        // the watcher with the step already set.
        setStep(STEP_INPUT);
    }

    @Override
    public boolean handleBackPressed() {
        boolean result = false;
        // Back during confirmation returns to the input step and consumes the event; only in the
        // input step is back handled by the base class.
        if (step == STEP_CONFIRM) {
            setStep(STEP_INPUT);
            result = true;
        } else {
            result = super.handleBackPressed();
        }
        return result;
    }

    private void setStep(int requestStep) {
        // step must be assigned before the text is cleared, because setText fires the watcher. If
        // the old input step were still set, the empty text would overwrite firstPassword with an
        // empty string, and the confirmation could never match.
        step = requestStep;
        mEdtInput.setText("");
        switch (step) {
            case STEP_INPUT:
                firstPassword = "";
                mTvTip.setText("请输入安全密码");
                break;
            case STEP_CONFIRM:
                mTvTip.setText("请再次输入安全密码");
                break;
        }
    }

    private void updatePassword() {

        hideKeyboard();

        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        // firstPassword is sent, and at this point it equals the confirmation text.
        params.put("safe_password", firstPassword);

        DataManage.request("/app_employee_safe_code_update", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    boolean result = jsonObject.optBoolean("data");
                    // Both code 0 and a true data value are required; optBoolean reads a missing
                    // data as false.
                    if (code == 0 && result) {
                        if(isJump) {
                            LsSimpleBackActivity.start(mContext, null, SimpleBackPage.USER_PAY_SLIP);
                        }
                        // Posted before finish, so subscribers registered at that moment, such as
                        // UserSafeInputFragment or this page, close on status 3.
                        EventBus.getDefault().post(new AndroidBUSBean(3), "checkout_success");
                        finish();
                    } else {
                        // Code -2 logs in and then retries with the same firstPassword; the server
                        // message is toasted for every failure.
                        if(code == -2) {
                            LoginUtils.login(mContext, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    updatePassword();
                                }
                            });
                        }
                        ToastUtils.show(mContext, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    //eventBus regist
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    //eventBus unregist
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        // Status 3 finishes this page; after a saved password the page also finishes itself right
        // after the post, so either route ends it.
        switch (androidBUSBean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }

}
