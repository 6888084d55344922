/*
 * Collects a feedback text and a contact string from two input fields and posts them to the server
 * when the title-bar right text is tapped. initView installs that action. submitSuggestion checks
 * both fields, shows a loading dialog and sends the request. It then acts on the parsed reply
 * code: it closes the screen on success, or logs in again and resubmits on code -2.
 */
package cn.fenletro.hrbp.feature.user.set;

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
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 意见反馈
 */
public class UserSuggestionFragment extends LsBaseFragment {

    @BindView(id = R.id.edt_suggestion)
    private EditText mEdtSuggestion;

    @BindView(id = R.id.edt_contact)
    private EditText mEdtContact;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_suggestion;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().setRightText("提交").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSuggestion();
            }
        });
    }

    /**
     * Validation stops at the first empty field. With both fields empty, only the feedback prompt
     * appears, and no dialog or request starts.
     */
    protected void submitSuggestion() {
        String suggestion = mEdtSuggestion.getText().toString();
        if (StringUtils.isEmpty(suggestion)) {
            ToastUtils.show(mActivity, "请填写意见！");
        } else {
            String contact = mEdtContact.getText().toString();
            if (StringUtils.isEmpty(contact)) {
                ToastUtils.show(mActivity, "请填写联系方式！");
            } else {
                // The dialog opened here is closed in onFinish, not in onSuccess or onFailure.
                showLoadingDialog();
                Map<String, Object> params = new HashMap<>();
                params.put("suggest", suggestion);
                params.put("contact", contact);
                DataManage.request("/app_advice_submit", true, null, params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        super.onSuccess(jsonStr);
                        try {
                            CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(jsonStr);
                            // Code 0 closes the screen. Code -2 starts a login whose success calls
                            // submitSuggestion again, which rereads both fields before sending.
                            // Any other code only shows the server message.
                            if (response.getCode() == 0) {
                                finish();
                            } else if (response.getCode() == -2) {
                                // session expired: log in again, then resubmit
                                LoginUtils.login(UserSuggestionFragment.this.mActivity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        submitSuggestion();
                                    }
                                });
                            }
                            // This toast runs for every parsed reply, so the message also shows
                            // after finish on code 0 and alongside the login on code -2.
                            ToastUtils.show(UserSuggestionFragment.this.mActivity, response.getMsg());
                        } catch (JSONException e) {
                            // A reply that fails to parse only prints the stack trace. The user
                            // gets no message, though onFinish still closes the dialog.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        super.onFailure(strMsg);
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

}
