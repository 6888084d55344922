package cn.fenletro.hrbp.feature.login;

import android.app.Activity;

import java.io.Serializable;

/**
 * 登录是否成功的回调
 */
public abstract class LoginResultListener implements Serializable{
    /**
     * Holds the finishOnLogon flag LoginUtils sets, not a login outcome.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    //当前所在的Activity
    public LoginResultListener(Activity activity) {
    }

    public LoginResultListener() {
    }

    public void onActivityAttached(Activity activity) {

    }

    //已登录时的回调
    public void onSuccess() {
    }

    /**
     * Called when the login has finished. Subclasses override this or one of the older names
     * below (onLoginSuccess, onLoginResult), which it passes on to.
     */
    public void onFinished() {
        onLoginSuccess();
        onLoginResult();
    }

    public void onLoginSuccess() {
    }

    public void onLoginResult() {
    }

    public void onFailure() {
    }

}
