/*
 * Asks for the account password before a phone change: the next button posts the typed password to
 * /change_phone_login and, on code 0, opens the SimpleBackPage.USER_CHANGE_PHONE page. A loading
 * dialog is shown before the request and closed in the callback's onFinish. A -2 reply runs
 * LoginUtils.login and then runs submitPassword again after a successful login. Other non-zero
 * codes show the server message.
 */
package cn.fenletro.hrbp.feature.user.info;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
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
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class UserChangePhoneLoginFragment extends LsBaseFragment {
    @BindView(id = R.id.edt_input)
    private EditText mEdtInput;

    @BindView(click = true, id = R.id.btn_next)
    private TextView mBtnNext;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_phone_login;
    }

    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        // The sizing matches the phone-change screen: the DensityUtils.b(mContext) value less
        // twice bg_top_margin, times 0.9, so 1080 and 40 give 900 wide and 235 high.
        double parWidth = (DensityUtils.b(mContext) - AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin) * 2) * 0.9;
        mEdtInput.getLayoutParams().width = (int) parWidth;
        mEdtInput.getLayoutParams().height = (int) (parWidth * 0.26136363636363635);
        // The button is 8/9 of the input width, 800 in the example, and about 230 high.
        mBtnNext.getLayoutParams().width = (int) (parWidth * 0.8888888888888888);
        mBtnNext.getLayoutParams().height = (int) (parWidth * 0.8888888888888888 * 0.2885304659498208);
        Utils.showSoftInput(mContext, mEdtInput);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the next button is handled here; every click still goes on to the base handler.
        if (vId == mBtnNext.getId()) {
            submitPassword();
        }
        super.onClick(v);
    }


    private void submitPassword() {
        String password = mEdtInput.getText().toString();
        // When StringUtils.a holds for the password, a prompt toast is shown and neither the
        // request nor the dialog is started.
        if (StringUtils.a(password)) {
            showToast("请输入密码！");
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("password", password);
            hideKeyboard();
            showLoadingDialog();
            DataManage.request("/change_phone_login", true, null, param, new RequestCallBack() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(s);
                        if (commonHttpPostResponse.getCode() == 0) {
                            // The next page is started without finishing this fragment.
                            LsSimpleBackActivity.start(mContext, null, SimpleBackPage.USER_CHANGE_PHONE);
                        } else {//失败
                            if (commonHttpPostResponse.getCode() == -2) {
                                //重新登陆后在提交
                                LoginUtils.login(mContext, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        // The retry re-reads the password field, so it sends the
                                        // current text.
                                        submitPassword();
                                    }
                                });
                            } else {
                                ToastUtils.show(mContext, commonHttpPostResponse.getMsg());
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed gets a fixed toast, and nothing is
                        // navigated.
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
