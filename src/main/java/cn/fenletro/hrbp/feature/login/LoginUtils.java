/*
 * Opens the login page for callers and keeps the caller's LoginResultListener in a static field
 * until LoginFragment reads it back after login. checkLogin calls onSuccess at once when a user is
 * logged in and opens the page otherwise; forceLogin always opens it. Both first attach the
 * activity and store finishOnLogon in the listener's success flag. LoginFragment reads that flag
 * to decide between finishing and opening the main screen.
 */
package cn.fenletro.hrbp.feature.login;

import android.app.Activity;
import android.view.View;

import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.HashMap;

public class LoginUtils {

    /**
     * Only one listener is held; a later call replaces an earlier one that has not been read yet.
     */
    private static LoginResultListener pendingListener;

    public static LoginResultListener getListener() {
        return pendingListener;
    }

    public static void setListener(LoginResultListener listener) {
        pendingListener = listener;
    }

    public static void checkLogin(Activity activity, boolean finishOnLogon, LoginResultListener listener) {
        listener.onActivityAttached(activity);
        listener.setSuccess(finishOnLogon);
        if (UserManager.isLoggedIn()) {
            listener.onSuccess();
        } else {
            startLoginPage(activity, listener);
        }
    }

    public static void forceLogin(Activity activity, boolean finishOnLogon, LoginResultListener listener) {
        listener.onActivityAttached(activity);
        listener.setSuccess(finishOnLogon);
        startLoginPage(activity, listener);
    }

    /**
     * Opens the login page again after the server has rejected the session (code -2).
     */
    public static void login(Activity activity, LoginResultListener listener) {
        forceLogin(activity, true, listener);
    }

    private static void startLoginPage(Activity activity, LoginResultListener listener) {
        // The listener is stored before the page starts so that LoginFragment can find it; the
        // page opens in relogin mode.
        pendingListener = listener;
        HashMap<String, Object> params = new HashMap<>();
        params.put(LoginFragment.MODE_KEY, LoginFragment.MODE_RELOGIN);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.USER_LOGIN);
    }

    public static void showOfflineAlert(final Activity activity, String msg, final LoginResultListener listener) {
        UserToken userToken = UserToken.getLocalStoredToken();
        // Any locally stored token has invalidate called before the alert shows; confirming the
        // alert forces a new login with finishOnLogon set to true.
        if (userToken != null) {
            userToken.invalidate(null);
        }
        AlertPopup.showWithTitle(activity, "下线通知", msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceLogin(activity, true, listener);
            }
        }, false);
    }

    public interface OnLoginChooseClickListener {
        void onLoginChoose(int mode);
    }
}
