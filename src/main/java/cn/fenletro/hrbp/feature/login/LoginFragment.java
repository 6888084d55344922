/*
 * Runs the phone-and-password login screen and the steps that follow a successful login. The login
 * button calls login, which posts the credentials to /login. On success it stores the tenant data
 * and passes the matching tenant to loginWithTenant, which stores the token and user, registers
 * push and fetches basic manager info. When that request completes, onLoginSuccess starts the
 * update tasks and caches the phone number. It then either hands control back through the
 * LoginUtils listener in relogin mode or opens the main screen.
 */
package cn.fenletro.hrbp.feature.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Login.Tenant;
import cn.fenletro.hrbp.bean.Login.TenantInfo;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.set.safe.CodeForgetFragment;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.task.UpdateCommonUnitedTask;
import cn.fenletro.hrbp.task.UpdateSignDataTask;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.ta.utdid2.device.UTDevice;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 登录
 */

public class LoginFragment extends LsBaseFragment {

    public static final String MODE_KEY = "mode";
    public static final int MODE_MAIN = 1;
    public static final int MODE_RELOGIN = 2;
    @BindView(id = R.id.edt_username)
    private EditText mEdtUserName;
    @BindView(id = R.id.edt_password)
    private EditText mEdtPassWord;
    @BindView(click = true, id = R.id.btn_login)
    private TextView mBtnLogin;
    @BindView(click = true, id = R.id.btn_forget)
    private TextView mBtnForget;
    private String account;
    private JSONObject loginData;
    private int mode;

    @Override
    protected void a() {
        super.a();
        // Callers that pass no mode get MODE_MAIN; LoginUtils passes MODE_RELOGIN, which
        // onLoginSuccess checks.
        mode = getActivityIntent().getIntExtra(MODE_KEY, MODE_MAIN);
    }

    @Override
    protected void a(View contentView) {
        super.a(contentView);
        getTitleBuilder().getTitleBar().setVisibility(View.GONE);
        Utils.showSoftInput(activity, mEdtUserName);
        mEdtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the account text reaches 11 characters, focus and the soft keyboard move to
                // the password field on their own.
                if(s.length() >= 11){
                    mEdtPassWord.setFocusable(true);
                    mEdtPassWord.setFocusableInTouchMode(true);
                    mEdtPassWord.requestFocus();
                    Utils.showSoftInput(activity, mEdtPassWord);
                }
            }
        });
        // This local shadows the account field; the value is what onLoginSuccess cached after the
        // last complete login, and the selection puts the cursor after it.
        String account = PreferenceHelper.b(AppContext.getInstance(), "login_cache", "login_cache_phone", "");
        mEdtUserName.setText(account);
        mEdtUserName.setSelection(account.length());
        // In test mode the forget button is relabelled to offer a way back to the company login,
        // and onViewClicked handles it that way.
        if(AppContext.getInstance().isTestMode()){
            mBtnForget.setText("当前为演示数据登录，点击切换回本公司登录");
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int id = v.getId();
        if (id == mBtnForget.getId()) {
            // The same button leaves test mode and restarts the main screen when in test mode, and
            // opens the code-reset page otherwise.
            if(AppContext.getInstance().isTestMode()){
                AppContext.getInstance().setTestMode(false);
                gotoMain();
            }else {
                CodeForgetFragment.start(activity);
            }
        } else if (id == mBtnLogin.getId()) {
            // The toast helper runs before the check; login is started only when the network is
            // available.
            CheckerUtils.showNoNetworkToast();
            if(CheckerUtils.isNetworkAvailable()){
                login();
            }
        }
    }



    private void login() {
        account = mEdtUserName.getText().toString();
        // Each field is checked with StringUtils.a; on a match a toast names the missing field and
        // nothing is sent.
        if (StringUtils.a(account)) {
            ToastUtils.show(activity, "请输入登录帐号！");
            return;
        }
        String password = mEdtPassWord.getText().toString();
        if (StringUtils.a(password)) {
            ToastUtils.show(activity, "请输入登录密码！");
            return;
        }
        hideKeyboard();

        Map<String, Object> params = new HashMap<>();
        params.put("phone", account);
        params.put("password", password);
        params.put("login_type", "2");
        String androidDeviceId = UTDevice.getUtdid(activity);
        Logger.a((Object) ("androidDeviceId:" + androidDeviceId));
        // The device id from UTDevice is logged and sent along with the credentials.
        params.put("dev_id", androidDeviceId);
        // The dialog is dismissed in onCompleted below.
        showLoadingDialog();
        DataManage.request("/login", false, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if (response.getCode() == 0) {
                        //登录成功
                        boolean isTest = AppContext.getInstance().isTestMode();
                        // loginData is kept in a field because loginWithTenant and registerPush
                        // read it later.
                        loginData = (JSONObject) response.getData();
                        // getString throws JSONException when tenant_info is missing, which ends
                        // in the server-data-error toast; optInt gives 0 for a missing tenant_id.
                        String tenant_info = loginData.getString("tenant_info");
                        // Test mode and normal mode keep their tenant data under separate keys, so
                        // one does not overwrite the other.
                        PreferenceHelper.a(AppContext.getInstance(), "login_cache", isTest ? "tenant_info_test" : "tenant_info", tenant_info);
                        int tenant_id = loginData.optInt("tenant_id");
                        PreferenceHelper.a(AppContext.getInstance(), "login_cache", isTest ? "tenant_id_test" : "tenant_id", tenant_id);
                        List<TenantInfo> infos = GsonUtils.parseJsonArray(tenant_info, TenantInfo.class);
                        // In test mode an extra entry with Tenant.INVALID_ID is appended, labelled
                        // as a way back to the original company.
                        if(isTest){
                            TenantInfo info = new TenantInfo(new Tenant(Tenant.INVALID_ID, "返回原来公司", "返回原来公司"));
                            infos.add(info);
                        }
                        if (infos != null) {
                            // Only the first tenant whose id equals tenant_id is used; e.g. with
                            // tenant_id 5 and entries with ids 3 and 5, the second entry goes on.
                            // With no match, the dialog closes and the user stays on this page.
                            for (int i = 0; i < infos.size(); i++) {
                                Tenant tenant = infos.get(i).tenant;
                                if (tenant != null && tenant.id == tenant_id) {
                                    loginWithTenant(infos.get(i));
                                    break;
                                }
                            }
                        }
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only a socket timeout shows a toast here; other errors show nothing from this
                // callback.
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.show(AppContext.getInstance(), "登录失败，请检查你的网络!");
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    private void loginWithTenant(TenantInfo info) {
        try {
            // A failure to read the token from loginData is only logged, and the later steps still
            // run.
            UserToken.retrieveByLogin(loginData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user id is stored only when the tenant entry carries an employee.
        if(info != null && info.employee != null){
            UserToken.storeUserId(info.employee.id, info.employee.organize, info.employee.name);
        }
        HelperActivity.fetchGuideStatus((RequestCallBack) null);
        DemoHelper.getInstance().onUserLogin();
        registerPush();
        DataManage.request("/manager_basic_info", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if (response.getCode() == 0) {
                        JSONObject data = (JSONObject) response.getData();
                        // setUnAttend and setHomePageType are called only for code 0 with data
                        // present; optBoolean and optInt fill in defaults for missing keys.
                        if(data != null){
                            AppContext context = AppContext.getInstance();
                            boolean unAttend = data.optBoolean("un_attend");
                            context.setUnAttend(unAttend);
                            context.setHomePageType(data.optInt("home_page_type"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // onLoginSuccess runs from onCompleted rather than onNext, so it is reached
                // whatever code the basic-info response had.
                onLoginSuccess();
            }
        });
    }

    private void registerPush() {
        Map<String, Object> params = new HashMap<>();
        // Sends the login token together with the push registration id; the response message is
        // only logged.
        params.put("token", loginData.optString("token"));
        params.put("registration_id", JPushInterface.getRegistrationID(AppContext.getInstance()));
        DataManage.request("/tool_push_registration", false, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    Logger.a((Object) response.getMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }
        });
    }

    private void onLoginSuccess() {
        UpdateCommonUnitedTask.getInstance().startUpdate();
        UpdateSignDataTask.getInstance().startUpdate();
        // The phone is cached only here, after a complete login, and it pre-fills the account
        // field the next time the page opens.
        PreferenceHelper.a(AppContext.getInstance(), "login_cache", "login_cache_phone", account);
        if (mode == MODE_RELOGIN) {
            // The action that asked for the login goes on; where it asked to finish on logon, the
            // page beneath comes back instead of a new main screen.
            LoginResultListener listener = LoginUtils.getListener();
            listener.onFinished();
            // isSuccess holds the finishOnLogon flag that LoginUtils set before opening this page,
            // not the outcome of this login.
            if (listener.isSuccess()) {
                activity.finish();
                return;
            }
        }
        gotoMain();
    }

    private void gotoMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, so going back does not
        // return to the login page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ((LsBaseActivity) activity).showActivity(activity, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }
}
