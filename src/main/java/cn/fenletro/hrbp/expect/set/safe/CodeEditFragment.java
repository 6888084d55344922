/*
 * Lets the user change either the login password or the security password; the type extra chooses
 * which. start packs the type into the argument map, and initArguments reads it back before
 * initView shapes the three fields. The security password is a numeric password of up to 6 digits
 * and the login password is a text password of up to 20 characters. The commit button runs the
 * matching change method. Each checks the fields locally, posts to its own endpoint, and maps
 * server codes onto field errors through showError. A shared watcher clears those errors as soon
 * as any field is edited.
 */
package cn.fenletro.hrbp.expect.set.safe;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class CodeEditFragment extends LsBaseFragment {
    /**
     * initView and onClick switch on these values; any other type leaves the fields at their
     * defaults and the commit button does nothing.
     */
    public static final String TYPE_SAFE = "safe";//安全密码
    public static final String TYPE_LOGIN = "login";//登录密码
    public static final String EXTRA_TYPE = "type";
    private String type;

    @BindView(id = R.id.edt_code_old)
    private EditText mEdtCodeOld;
    @BindView(id = R.id.edt_code_new)
    private EditText mEdtCodeNew;
    @BindView(id = R.id.edt_code_twice)
    private EditText mEdtCodeTwice;
    @BindView(id = R.id.btn_commit, click = true)
    private TextView mBtnCommit;
    @BindView(id = R.id.tv_tip1)
    private TextView mTvTip1;
    @BindView(id = R.id.tv_tip2)
    private TextView mTvTip2;
    /**
     * setSelected marks a field group as in error; showError sets it and the text watcher clears
     * it.
     */
    @BindView(id = R.id.ll_code_old)
    private ViewGroup mLlCodeOld;
    @BindView(id = R.id.ll_code_new)
    private ViewGroup mLlCodeNew;

    /**
     * Tell showError which group to mark: the old password, or the new password with its repeat.
     */
    private static final int ERROR_TYPE_OLD = 1;
    private static final int ERROR_TYPE_NEW = 2;

    public static void start(Activity context,String type){
        Map<String,Object> data = new HashMap<>();
        data.put(EXTRA_TYPE,type);
        LsSimpleBackActivity.start(context, data, SimpleBackPage.USER_CODE_EDIT);
    }

    @Override
    protected void initArguments() {
        // Read before super.initArguments so type is set before initView switches on it.
        type = getIntent().getStringExtra(EXTRA_TYPE);
        super.initArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_code_set;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        switch (type){
            case TYPE_SAFE:
                getTitleBar().setTitle("修改安全密码");
                //原密码输入框设置
                mEdtCodeOld.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // LengthFilter(6) caps input at six characters; together with the numeric input
                // type this matches the 6-digit hint.
                mEdtCodeOld.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                //新密码输入框设置
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                mEdtCodeNew.setHint("6位数字");
                //确认密码输入框设置
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            case TYPE_LOGIN:
                getTitleBar().setTitle("修改登录密码");
                //原密码输入框设置
                mEdtCodeOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The login fields are capped at 20 characters.
                mEdtCodeOld.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

                //新密码输入框设置
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                mEdtCodeNew.setHint("6-20位数字、字母组成");

                //确认密码输入框设置
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            default:
                break;
        }
        // One watcher serves all three fields. Any edit hides both tips and clears both marks.
        // Because setText("") in showError also runs this watcher, showError clears the text first
        // and sets the mark and tip afterwards.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mLlCodeOld.setSelected(false);
                mLlCodeNew.setSelected(false);
                mTvTip1.setVisibility(View.GONE);
                mTvTip2.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEdtCodeOld.addTextChangedListener(textWatcher);
        mEdtCodeNew.addTextChangedListener(textWatcher);
        mEdtCodeTwice.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        // Sends the commit to the change method for the current type.
        if(v.getId() == mBtnCommit.getId()){
            switch (type){
                case TYPE_LOGIN:
                    changeLoginPassword();
                    break;
                case TYPE_SAFE:
                    changeSafePassword();
                    break;
                default:
                    break;
            }
        }
        super.onClick(v);
    }

    /**
     * 错误提示
     * @param errorType 错误类型
     * @param tip 错误提示
     */
    private void showError(int errorType,String tip){
        // ERROR_TYPE_OLD clears and focuses the old field and shows tip 1. ERROR_TYPE_NEW clears
        // both new fields, focuses the first and shows tip 2. Other values change nothing.
        switch (errorType){
            case ERROR_TYPE_OLD:
                mEdtCodeOld.setText("");
                mEdtCodeOld.requestFocus();
                mLlCodeOld.setSelected(true);
                mTvTip1.setText(tip);
                mTvTip1.setVisibility(View.VISIBLE);
                break;
            case ERROR_TYPE_NEW:
                mEdtCodeNew.setText("");
                mEdtCodeNew.requestFocus();
                mEdtCodeTwice.setText("");
                mLlCodeNew.setSelected(true);
                mTvTip2.setText(tip);
                mTvTip2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 修改登录密码
     */
    private void changeLoginPassword(){
        String old_pwd = mEdtCodeOld.getText().toString();
        String new_pwd = mEdtCodeNew.getText().toString();
        String new_pwd_repeat  = mEdtCodeTwice.getText().toString();

        // Checks stop at the first failure: empty old, then either new field empty, then a
        // mismatch. For example, new "abc123" with repeat "abc124" clears both new fields and
        // keeps the old one.
        if(TextUtils.isEmpty(old_pwd)){
            showError(ERROR_TYPE_OLD,"原密码不能为空");
            return ;
        }
        if(TextUtils.isEmpty(new_pwd) || TextUtils.isEmpty(new_pwd_repeat)){
            showError(ERROR_TYPE_NEW,"新密码不能为空");
            return ;
        }
        if(!new_pwd.equals(new_pwd_repeat)){
            showError(ERROR_TYPE_NEW,"两次密码输入不一致");
            return ;
        }
        // Only the first new entry is sent; the repeat is used only for the local match check.
        Map<String,Object> map = new HashMap<>();
        map.put("old_pwd",old_pwd);
        map.put("new_pwd",new_pwd);
        showLoadingDialog();
        DataManage.request("/change_pwd", true, null, map,new RequestCallBack(){

            @Override public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(s);
                    // Code 0 shows a success toast and closes the page.
                    if(res.getCode() == 0){
                        ToastUtils.show(activity, "修改成功");
                        finish();
                    }else{
                        // Code -2 logs in and then reruns this method, which reads the fields
                        // again; they still hold what was typed. No toast shows for this code.
                        if(res.getCode() == -2){
                            LoginUtils.login(activity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    changeLoginPassword();
                                }
                            });
                        }else if(res.getCode() == -7) {// 旧密码错误
                            showError(ERROR_TYPE_OLD,res.getMsg().toString());
                        }else if(res.getCode() == -8
                                || res.getCode() == -9){
                            showError(ERROR_TYPE_NEW,res.getMsg().toString());
                        }else{
                            ToastUtils.show(activity, res.getMsg().toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened before the request.
                dismissDialog();
            }
        });

    }

    /**
     * 修改安全密码
     */
    private void changeSafePassword(){
        String origin_password = mEdtCodeOld.getText().toString();
        String safe_password = mEdtCodeNew.getText().toString();
        String safe_password_repeat  = mEdtCodeTwice.getText().toString();

        // Same checks and order as changeLoginPassword, using the security-password fields.
        if(TextUtils.isEmpty(origin_password)){
            showError(ERROR_TYPE_OLD,"原密码不能为空");
            return ;
        }
        if(TextUtils.isEmpty(safe_password) || TextUtils.isEmpty(safe_password_repeat)){
            showError(ERROR_TYPE_NEW,"新密码不能为空");
            return ;
        }
        if(!safe_password.equals(safe_password_repeat)){
            showError(ERROR_TYPE_NEW,"两次密码输入不一致");
            return ;
        }
        Map<String,Object> map = new HashMap<>();
        // Key names differ from the login change: origin_password and safe_password.
        map.put("origin_password",origin_password);
        map.put("safe_password",safe_password);
        showLoadingDialog();
        DataManage.request("/app_employee_safe_code_change", true, null, map, new RequestCallBack(){

            @Override public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(s);
                    if(res.getCode() == 0){
                        ToastUtils.show(activity, "修改成功");
                        finish();
                    }else{
                        // Codes map to the same actions as in changeLoginPassword, with -2
                        // rerunning this method after login.
                        if(res.getCode() == -2){
                            LoginUtils.login(activity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    changeSafePassword();
                                }
                            });
                        }else if(res.getCode() == -7) {// 旧密码错误
                            showError(ERROR_TYPE_OLD,res.getMsg().toString());
                        }else if(res.getCode() == -8
                                || res.getCode() == -9){
                            showError(ERROR_TYPE_NEW,res.getMsg().toString());
                        }else{
                            ToastUtils.show(activity, res.getMsg().toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailure(String t) {
                super.onFailure(t);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened before the request.
                dismissDialog();
            }
        });

    }
}
