/*
 * Drives the settings screen: safety settings, notification settings and logout. Taps are routed
 * by comparing the tapped view's id with the bound fields. The first two open their own pages.
 * Logout first asks for confirmation in an action sheet. It then shows a loading dialog and posts
 * "/logout". The response code decides whether the stored token is invalidated and the user is
 * sent to the login page, or a message is shown. The loading dialog is hidden in onFinish whatever
 * the outcome.
 */
package cn.fenletro.hrbp.expect.set;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.set.safe.NotificationSetFragment;
import cn.fenletro.hrbp.expect.set.safe.UserSafeSetFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * 设置界面
 */
public class UserSetFragment extends LsBaseFragment {

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_SET_EXPECT);
    }

    @BindView(id = R.id.ll_safe_set, click = true)
    protected ViewGroup mLlSafeSet;

    @BindView(id = R.id.ll_notification_set, click = true)
    protected ViewGroup mLlNotificationSet;

    @BindView(id = R.id.btn_exit, click = true)
    protected TextView mBtnExit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_set_expect;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == mLlSafeSet.getId()) {
            UserSafeSetFragment.startUserSafeSet(mActivity);
        } else if (vId == mLlNotificationSet.getId()) {
            NotificationSetFragment.start(mActivity);
        } else if (vId == mBtnExit.getId()) {
            // The sheet can be dismissed by back or by tapping outside it. Only choosing the red
            // item calls logout.
            new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle("您真的要退出吗?")
                    .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            logout();
                        }
                    }).show();
        }
        // The base class receives every click after the routing above.
        super.onClick(v);
    }

    private void logout() {
        // Paired with hideLoadingDialog in onFinish, so the dialog closes after both success and
        // failure.
        showLoadingDialog();
        DataManage.request("/logout", true, null, null, new RequestCallBack() {

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse resp = Parser.parseCommonHttpPostResponse(response);
                    // Codes 0 and -2 are handled the same way: the locally stored token is
                    // invalidated, and navigation happens only inside the invalidate callback.
                    if (resp.getCode() == 0) {
                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                // KJActivityStack.a().e() runs before the login page is started,
                                // using the fragment's activity as the starting context.
                                KJActivityStack.a().e();
                                LsSimpleBackActivity.start(UserSetFragment.this.mActivity, null, SimpleBackPage.USER_LOGIN);
                            }
                        });
                    } else if (resp.getCode() == -2) {
                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                KJActivityStack.a().e();
                                LsSimpleBackActivity.start(UserSetFragment.this.mActivity, null, SimpleBackPage.USER_LOGIN);
                            }
                        });
                    } else {
                        // Any other code leaves the token in place and shows the server's message.
                        ToastUtils.show(mActivity, resp.getMsg());
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed leaves the token untouched and shows a
                    // fixed error message.
                    ToastUtils.show(mActivity, "服务器返回数据错误");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String response) {
                // On failure only the base handling runs. The token is kept, and the loading
                // dialog is still closed by onFinish.
                super.onFailure(response);

            }
        });
    }

}
