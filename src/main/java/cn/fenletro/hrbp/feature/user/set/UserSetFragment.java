/*
 * Shows the settings menu, where most rows open another page through LsSimpleBackActivity and the
 * exit button logs the user out. Logout needs a stored token and a confirmation before it posts to
 * the logout endpoint. On code 0 or -2 it invalidates the local token. In the isLoginOut callback
 * it runs the KJActivityStack call and opens the login page.
 */
package cn.fenletro.hrbp.feature.user.set;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.niftydialog.NiftyDialogBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class UserSetFragment extends LsBaseFragment {
    @BindView(id = R.id.ll_safe_code, click = true)
    private ViewGroup mLlSafeCode;
    @BindView(id = R.id.ll_login_code, click = true)
    private ViewGroup mLlLoginCode;
    @BindView(id = R.id.ll_message, click = true)
    private ViewGroup mLlMessage;
    @BindView(id = R.id.ll_about, click = true)
    private ViewGroup mLlAbout;
    @BindView(id = R.id.btn_exit, click = true)
    private TextView mBtnExit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_set;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLlLoginCode.getId()) {
            // The password security page is given an empty map rather than null.
            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            LsSimpleBackActivity.start(mActivity, stringObjectHashMap, SimpleBackPage.USER_PASSWD_SECURITY);
        } else if (id == mLlSafeCode.getId()) {
            UserManager.openSafeCode(mActivity);
        } else if (id == mLlMessage.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_MESSAGE_SET);
        } else if (id == mLlAbout.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_ABOUT);
        } else if (id == mBtnExit.getId()) {
            // With no stored token the exit button does nothing. The first dialog button has no
            // listener; only the second one runs logout.
            if (UserToken.getLocalStoredToken() != null)
                NiftyDialogBuilder.showConfirmDialog(mActivity, "确认退出登录？", "否", null, "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
        }
        super.onClick(v);
    }

    private void logout() {
        showLoadingDialog();
        DataManage.request("/logout", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(response);
                    // Codes 0 and -2 run the same invalidate-and-login path, so the local logout
                    // goes ahead even when the server replies -2.
                    if (commonHttpPostResponse.getCode() == 0) {
                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                // Runs only after invalidate calls back, so the login page opens
                                // after the token is cleared.
                                KJActivityStack.a().e();
                                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_LOGIN);

                            }
                        });
                    } else if (commonHttpPostResponse.getCode() == -2) {
                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                KJActivityStack.a().e();
                                LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_LOGIN);

                            }
                        });

                    } else {
                        // Any other code leaves the token in place and shows the server message.
                        ToastUtils.show(mActivity, commonHttpPostResponse.getMsg());
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed shows a server data error toast.
                    ToastUtils.show(mActivity, "服务器返回数据错误");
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
                // Closes the dialog that logout opened, whatever the outcome.
                dismissDialog();
            }
        });
    }
}
