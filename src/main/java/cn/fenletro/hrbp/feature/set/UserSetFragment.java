/*
 * Settings page that routes taps to the account-and-security page, notification settings, cache
 * clearing and logout. Clicks on the bound rows arrive in onViewClicked, while btn_clear has its
 * own listeners: a tap opens SignLoggerFragment and a long press clears the cache. Logout asks for
 * confirmation in an action sheet, then calls /logout. On success, or on an expired token, it
 * invalidates the stored token, calls KJActivityStack.a().e() and opens the login page.
 */
package cn.fenletro.hrbp.feature.set;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.set.safe.NotificationSetFragment;
import cn.fenletro.hrbp.feature.set.safe.UserSafeSetFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.FileUtils;

/**
 * 设置页面
 */
public class UserSetFragment extends LsBaseFragment {

    @BindView(click = true, id = R.id.ll_safe_set)
    protected ViewGroup mLlSafeSet;

    @BindView(click = true, id = R.id.ll_notification_set)
    protected ViewGroup mLlNotificationSet;

    @BindView(click = true, id = R.id.ll_clear_cache)
    protected ViewGroup mLlClearCache;

    @BindView(id = R.id.btn_clear)
    protected TextView mBtnClear;

    @BindView(click = true, id = R.id.btn_exit)
    protected TextView mBtnExit;

    public static void launch(Activity from) {
        LsSimpleBackActivity.start(from, null, SimpleBackPage.USER_SET_EXPECT);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // mBtnClear is bound without click = true, so it gets explicit listeners here. A plain tap
        // opens SignLoggerFragment and does not clear the cache.
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignLoggerFragment.open(activity);
            }
        });
        mBtnClear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearCache();
                // Returning true consumes the long press, so no tap click fires after it.
                return true;
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == mLlSafeSet.getId()) {      // 账户与安全
            UserSafeSetFragment.start(activity);
        } else if (id == mLlNotificationSet.getId()) {   // 通知设置
            NotificationSetFragment.openPage(activity);
        } else if (id == mLlClearCache.getId()) {      // 清除缓存
            clearCache();
        } else if (id == mBtnExit.getId()) {              // 退出登录
            // logout runs only when the user picks the red item. Cancelling, or touching outside
            // the sheet, just closes it.
            new ActionSheetDialog(activity)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("您真的要退出吗?")
                    .addItem("退出登录", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            logout();
                        }
                    })
                    .show();
        }
        super.onViewClicked(v);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // The success toast is shown right after FileUtils.a is called on the app's cache
        // directory.
        FileUtils.a(AppContext.getInstance().getCacheDir().getAbsoluteFile());
        ToastUtils.show(activity, "清除缓存成功");
    }

    /**
     * 账户退出
     */
    private void logout() {
        // The dialog opened here is closed in onCompleted.
        showLoadingDialog();
        DataManage.request("/logout", true, null, null, new RequestCallBack() {

            @Override
            public void onNext(String responseText) {
                super.onNext(responseText);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(responseText);
                    // Code 0 is success.
                    if (response.getCode() == 0) { // ok
                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                // Runs from invalidate's callback, so these steps come after the
                                // invalidate call has reported back.
                                KJActivityStack.a().e();
                                LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_LOGIN);
                            }
                        });
                    } else if (response.getCode() == -2) {

                        UserToken.getLocalStoredToken().invalidate(new UserToken.excuteLoginOut() {
                            @Override
                            public void isLoginOut() {
                                KJActivityStack.a().e();
                                LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_LOGIN);
                            }
                        });
                    } else {
                        // For any other code the server message is shown, and the user stays on
                        // this page.
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String message) {
                super.logError(message);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_set_expect;
    }
}
