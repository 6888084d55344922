/*
 * Lets the user edit their email. The title bar's right text acts as the submit button, and the
 * input is checked locally before it is posted to /app_employee_info_update. On success the host
 * activity gets result 1006 and the page closes. A -2 code opens the offline alert, and a re-login
 * there runs the same update again.
 */
package cn.fenletro.hrbp.feature.set.info;

import android.support.v4.app.Fragment;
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
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class EmailEditFragment extends LsBaseFragment {

    @BindView(id = R.id.edt_email)
    private EditText mEdtEmail;

    /**
     * Started for result with request code 106, so the calling fragment can react to the 1006
     * result set after a successful save.
     */
    public static void launch(Fragment activty) {
        LsSimpleBackActivity.startForResult(activty, null, SimpleBackPage.USER_EMAIL_EDIT, 106);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_email_edit;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setRightText("完成");
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Only the right title text triggers the save; any other click goes to the base class
        // alone.
        if (v.getId() == getTitleBuilder().getRightTextId()) {
            updateEmail();
        }
    }

    private void updateEmail() {
        String email = mEdtEmail.getText().toString();

        // Empty input is ignored without any message.
        if (TextUtils.isEmpty(email)) {
            return;
        }

        if (!Utils.isEmail(email)) {
            ToastUtils.show(activity, "邮箱格式不正确，请确认后重试。");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        showLoadingDialog();
        DataManage.request("/app_employee_info_update", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CommonHttpPostResponse response;
                try {
                    response = Parser.parseCommonHttpPostResponse(data);
                    if (response.getCode() == 0) {
                        ToastUtils.show(activity, "修改成功!");
                        // The result is set before goBack so that it is delivered when this page
                        // closes.
                        activity.setResult(1006);
                        goBack();
                    } else {
                        // After a -2 code the alert is shown and the message is still toasted
                        // below, because the toast sits outside this check.
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    updateEmail();
                                }
                            });
                        }
                        ToastUtils.show(activity, response.getMsg().toString());
                    }
                } catch (JSONException e) {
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
                // Dismisses the loading dialog shown just before the request.
                dismissDialog();
            }
        });
    }
}
