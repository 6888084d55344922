/*
 * Contract between the SMS check that comes before a password reset and its presenter. The
 * presenter runs sendSmsCode and checkSmsCode and calls back into View to show the phone number,
 * the countdown and the loading state. Once the code matches, the presenter calls toResetPassword.
 * The view is bound to the presenter through BasePresenter.
 */
package cn.fenletro.hrbp.mvp;

import cn.fenletro.hrbp.mvp.base.BasePresenter;

/**
 * Contract of the phone check before a password reset: the presenter sends and checks the SMS
 * code for the user's stored phone, the view shows the phone, the countdown and the loading state,
 * and goes on to the reset page once the code matches.
 */
public interface UserPasswdSecurityContact {

    interface View {
        void setPhoneNumber(String phone);

        String getInputCode();

        void hideSoftInput();

        void showProgressView();

        void showLoadingView();

        void hideLoadingView();

        void startCountDown();

        void stopCountDown();

        void toResetPassword(String phone);
    }

    interface Presenter extends BasePresenter<View> {
        void sendSmsCode();

        void checkSmsCode();
    }
}
