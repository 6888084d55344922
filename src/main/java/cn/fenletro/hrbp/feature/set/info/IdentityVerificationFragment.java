/*
 * Handles the first step of changing the phone number: the user re-enters their password, which is
 * posted to /change_phone_login. A zero code opens PhoneChangeFragment for result from this
 * fragment, so backing out of that page returns result 1017 here and clears the password field. A
 * -2 code shows the offline alert and retries after re-login. Other codes and unparsable replies
 * are toasted.
 */
package cn.fenletro.hrbp.feature.set.info;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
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

/**
 * 验证身份页面
 */
public class IdentityVerificationFragment extends LsBaseFragment {

    @BindView(id = R.id.edt_password)
    private EditText mEdtPassWord;

    /**
     * This is a plain start, not a start for result, so callers receive no result from this page.
     */
    public static void launch(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_IDENTITY_VERIFICATION);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_identity_verification;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setRightText("下一步");
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        if (v.getId() == getTitleBuilder().getRightTextId()) {
            verifyPassword();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhoneChangeFragment sets 1017 whenever the user presses back, so returning from it
        // forces the password to be typed again before another attempt.
        if (resultCode == 1017) {
            mEdtPassWord.setText("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void verifyPassword() {
        String password = mEdtPassWord.getText().toString();

        // An empty password is ignored silently.
        if (TextUtils.isEmpty(password)) {
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);
        hideKeyboard();
        showLoadingDialog();
        DataManage.request("/change_phone_login", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CommonHttpPostResponse response;
                try {
                    response = Parser.parseCommonHttpPostResponse(data);
                    if (response.getCode() == 0) {
                        // Launched from this fragment rather than from the activity, so the 1017
                        // result comes back to onActivityResult above.
                        PhoneChangeFragment.launch(IdentityVerificationFragment.this);
                    } else if (response.getCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                // Re-login reruns the whole check, which reads the password field
                                // again.
                                verifyPassword();
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    // Unparsable replies are reported with a generic server data error toast.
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
                // The loading dialog shown before the request is dismissed here.
                dismissDialog();
            }
        });
    }
}
