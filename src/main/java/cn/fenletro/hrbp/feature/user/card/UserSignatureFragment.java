/*
 * Lets the user edit a signature of at most 20 characters and save it. The current value arrives
 * as an intent extra and prefills the input, and a text watcher keeps a count label in step with
 * it. The title bar's right button calls submit, which validates the text and posts it to
 * /app_employee_info_update. On code 0 it sets result 1005 and finishes, which is the signal the
 * card fragment's onActivityResult reloads on.
 */
package cn.fenletro.hrbp.feature.user.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** 个性签名
 */
public class UserSignatureFragment extends LsBaseFragment {

    /**
     * Shared with the card fragment as the intent extra key, and also used here as the request
     * parameter name.
     */
    public static final String signKey = "sign";
    private String signature;

    @BindView(id = R.id.edt_input)
    private EditText mEdtInput;
    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;

    @Override
    protected void initArgs() {
        signature = getIntent().getStringExtra(signKey);
        super.initArgs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_signature;
    }

    @Override
    protected void initViews(View mView) {
        super.initViews(mView);
        getTitleBar().setRightText("确定");
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mEdtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int tempCount = s.length();
                // The label is capped at 20, so 25 typed characters still show 20/20; the limit
                // itself is enforced in submit.
                tempCount = tempCount > 20 ? 20 : tempCount;
                mTvNumber.setText(tempCount + "/20");
            }
        });
        // Set after the watcher is attached, so the counter reflects the prefilled text from the
        // start.
        mEdtInput.setText(signature);
    }

    private void submit() {
        final String newSign = mEdtInput.getText().toString();
        // When StringUtils.a returns true for the input, a toast asks for a signature and nothing
        // is sent.
        if (StringUtils.a(newSign)) {
            ToastUtils.show(mActivity, "请填写签名！");
            return;
        }
        // Text longer than 20 characters is rejected before any request, matching the cap shown by
        // the counter.
        if (newSign.length() > 20) {
            ToastUtils.show(mActivity, "个性签名不能超过20个字！");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put(signKey, newSign);
        showLoadingDialog();
        DataManage.request("/app_employee_info_update", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse cResponse = Parser.parseCommonHttpPostResponse(response);
                    if (cResponse.getCode() == 0) {
                        // 1005 is the result code that the card's onActivityResult checks before
                        // reloading.
                        mActivity.setResult(1005);
                        finish();
                    } else if (cResponse.getCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                submit();
                            }
                        });
                    }
                    // The server message is toasted for every parsed code, including after finish
                    // on success.
                    ToastUtils.show(mActivity, cResponse.getMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the dialog opened before the request; neither onSuccess nor onFailure
                // closes it themselves.
                dismissDialog();
            }
        });
    }
}
