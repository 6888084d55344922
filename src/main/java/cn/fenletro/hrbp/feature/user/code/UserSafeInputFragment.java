/*
 * Collects the safe password and checks it with the server before the pay slip page opens. Every
 * text change stores the input in safePassword, and from six characters on each change calls
 * validateSafePassword, which hides the keyboard, shows a loading dialog and posts the value.
 * Success opens the pay slip page and posts status 3 under 'checkout_success', the tag this class
 * listens on while started, where status 3 finishes the page. The reset button instead opens the
 * security page with EXTRA_IS_JUMP set.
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

public class UserSafeInputFragment extends LsBaseFragment {

    @BindView(id = R.id.edt_input)
    private EditText mEdtInput;
    @BindView(id = R.id.btn_reset, click = true)
    private TextView mBtnRest;

    /**
     * Latest full input text; validateSafePassword reads it, including when it is rerun after a
     * login.
     */
    private String safePassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_input;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Width is the DensityUtils.b value less bg_top_margin on both sides, taken at 90%: with
        // 1080 and a margin of 40 that gives (1080 - 80) * 0.9 = 900. The height keeps a fixed
        // ratio to the width, and both are truncated to int.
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
                safePassword = s.toString();
                // Validation starts at six characters and repeats on each later change while the
                // text stays at six or more.
                if (s.length() >= 6) {
                    validateSafePassword();
                }
            }
        });
        Utils.showSoftInput(mContext, mEdtInput);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mBtnRest.getId()) {
            Map<String, Object> params = new HashMap<>();
            // With EXTRA_IS_JUMP true, UserSafeResetFragment opens the pay slip page itself once
            // the new password is saved.
            params.put(UserSafeResetFragment.EXTRA_IS_JUMP, true);
            LsSimpleBackActivity.start(mContext, params, SimpleBackPage.USER_SAFE_SECURITY);
        }
        super.onClick(view);
    }

    private void validateSafePassword() {
        hideKeyboard();
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("safe_password", safePassword);

        DataManage.request("/app_employee_safe_code_validate", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    int salaryUserId = jsonObject.optInt("data");
                    // Both code 0 and a data value of 1 are required; a missing or non-integer
                    // data reads as 0 through optInt and counts as a failure.
                    if (code == 0 && salaryUserId == 1) {
                        LsSimpleBackActivity.start(mContext, null, SimpleBackPage.USER_PAY_SLIP);
                        EventBus.getDefault().post(new AndroidBUSBean(3), "checkout_success");
                    } else {
                        // Code -2 starts a login whose success reruns validation with the same
                        // safePassword; the server message is toasted on every failure, this one
                        // included.
                        if(code == -2) {
                            LoginUtils.login(mContext, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    validateSafePassword();
                                }
                            });
                        }
                        ToastUtils.show(mContext, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not JSON or has no integer code ends here, and no message
                    // is shown.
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
                // The loading dialog is closed here rather than in onSuccess or onFailure, so
                // neither path has to close it.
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

    @Subscriber(tag  = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        // Only status 3 is handled; it comes from the post after a successful check or a saved
        // reset, and it closes this page when the page is registered at that moment.
        switch (androidBUSBean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }
}
