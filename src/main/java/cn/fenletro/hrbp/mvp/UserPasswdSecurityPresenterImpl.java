/*
 * Runs the SMS check step of password recovery for the phone number stored in UserManager. start
 * shows that number on the view. sendSmsCode starts the view's countdown and then requests a code;
 * checkSmsCode sends the typed code and, when it passes, hands the phone to the view's
 * reset-password step. attachView must come before start or either request, since those calls use
 * view without a null check. The response callbacks do check for null, because detachView may
 * clear view while a request is in flight.
 */
package cn.fenletro.hrbp.mvp;

import android.content.Context;

import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.utils.StringUtils;

public class UserPasswdSecurityPresenterImpl implements UserPasswdSecurityContact.Presenter {
    /**
     * Null until attachView and again after detachView.
     */
    UserPasswdSecurityContact.View view;
    private Context context;
    private String phone;

    public UserPasswdSecurityPresenterImpl(Context context) {
        this.context = context;
        // Read once here, so a phone changed later in UserManager is not picked up by this
        // presenter.
        phone = UserManager.getPhone();
    }

    @Override
    public void start() {
        view.setPhoneNumber(phone);
    }


    @Override
    public void sendSmsCode() {
        // 获取短信验证码
        Map<String, Object> map = new HashMap<>();
        map.put("phone" , phone);
        view.hideSoftInput();
        // The countdown starts before any reply. Every failure path in the callback (non-zero
        // code, unparsable reply, logged error) stops it again.
        view.startCountDown();
        DataManage.request("/forget_sms", false, null, map, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse resp = Parser.parseCommonHttpPostResponse(s);
                    ToastUtils.show(context, resp.getMsg());
                    // A code of 0 means the SMS was sent; the server message is shown in both
                    // cases.
                    if (resp.getCode() != 0 && view != null) {// 发送失败
                        view.stopCountDown();
                    }
                } catch (JSONException e) {
                    ToastUtils.show(context, "服务器返回数据错误");
                    if (view != null) view.stopCountDown();
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String err) {
                super.logError(err);
                if (view != null) view.stopCountDown();
            }
        });
    }

    @Override
    public void checkSmsCode() {
        // 检测短信验证码
        String smsCode = view.getInputCode();
        // When this check on the input is true, the method prompts and returns without hiding the
        // keyboard or sending anything.
        if (StringUtils.a(smsCode)) {
            ToastUtils.show(context, "请输入验证码！");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone" , phone);
        map.put("sms_code" ,smsCode);
        view.hideSoftInput();
        // The loading view is hidden only in onCompleted, not in onNext or logError.
        view.showLoadingView();
        DataManage.request("/check_forget", false, null, map, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse resp = Parser.parseCommonHttpPostResponse(s);
                    if (resp.getCode() == 0) {// 验证通过
                        if (view != null) view.toResetPassword(phone);
                    } else {
                        ToastUtils.show(context, resp.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(context, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String err) {
                super.logError(err);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (view != null) view.hideLoadingView();
            }
        });
    }

    @Override
    public void attachView(UserPasswdSecurityContact.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Later callbacks from requests still running see null and skip their view updates.
        this.view = null;
    }
}
