/*
 * Lets the user change either the safety code or the login password on one screen, chosen by the
 * type string that start passes under EXTRA_TYPE and initData reads back into pageType. initView
 * uses pageType to set the title, input types and length caps, and the commit click uses it again
 * to pick changeSafeCode or changeLoginCode. Both methods validate the three fields locally, post
 * to their own endpoint and map response codes either to an inline error on the old or new field
 * group or to a toast. Inline errors stay until the user edits any of the three fields.
 */
package cn.fenletro.hrbp.feature.set.safe;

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
     * pageType is compared with these two values; any other value leaves the fields as the layout
     * defines them and makes the commit button do nothing.
     */
    public static final String TYPE_SAFE = "safe";//安全密码修改
    public static final String TYPE_LOGIN = "login";//登录密码修改
    public static final String EXTRA_TYPE = "type";

    /**
     * 密码错误类型
     */
    private static final int TIP_OLD_CODE = 1;
    /**
     * showError uses 1 for the old-code group and 2 for the new and repeat fields; any other value
     * is ignored.
     */
    private static final int TIP_NEW_CODE = 2;

    @BindView(id = R.id.ll_code_old)
    private ViewGroup mLlCodeOld;
    @BindView(id = R.id.edt_code_old)
    private EditText mEdtCodeOld;
    @BindView(id = R.id.tv_tip1)
    private TextView mTvTip1;//密码错误提示

    @BindView(id = R.id.ll_code_new)
    private ViewGroup mLlCodeNew;
    @BindView(id = R.id.edt_code_new)
    private EditText mEdtCodeNew;
    @BindView(id = R.id.tv_tip2)
    private TextView mTvTip2;
    @BindView(id = R.id.edt_code_twice)
    private EditText mEdtCodeTwice;

    @BindView(click = true, id = R.id.btn_commit)
    private TextView mBtnCommit;

    /**
     * Set in initData and read in both initView and onViewClicked.
     */
    private String pageType;

    /**
     * The type string travels in the params map under EXTRA_TYPE, the same key initData later
     * reads.
     */
    public static void start(Activity activity, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put(EXTRA_TYPE, type);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.USER_CODE_EDIT);
    }

    @Override
    protected void initData() {
        // Must run before initView, because a switch on a null pageType throws
        // NullPointerException.
        pageType = getActivityIntent().getStringExtra(EXTRA_TYPE);
        super.initData();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        //根据类型更换标题
        switch (pageType) {
            case TYPE_SAFE:
                getTitleBuilder().setTitle("修改安全密码");
                // Safety codes take digits only, shown as a password, and setFilters replaces any
                // layout filters with a cap of 6 characters; the login branch below uses text
                // password input with a cap of 20.
                mEdtCodeOld.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeOld.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                mEdtCodeNew.setHint("6位数字");
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
            case TYPE_LOGIN:
                getTitleBuilder().setTitle("修改登录密码");
                mEdtCodeOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeOld.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                mEdtCodeNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                mEdtCodeNew.setHint("6-20位数字、字母组成");
                mEdtCodeTwice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEdtCodeTwice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
        }

        // One watcher serves all three fields: any edit in any of them clears the selected state
        // of both groups and hides both tips, so an earlier error disappears once the user types.
        TextWatcher tipWatcher = new TextWatcher() {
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
        mEdtCodeOld.addTextChangedListener(tipWatcher);
        mEdtCodeNew.addTextChangedListener(tipWatcher);
        mEdtCodeTwice.addTextChangedListener(tipWatcher);
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // The base handling runs first; then the commit button dispatches on pageType.
        if (v.getId() == mBtnCommit.getId()) {
            switch (pageType) {
                case TYPE_SAFE:
                    changeSafeCode();
                    break;
                case TYPE_LOGIN:
                    changeLoginCode();
                    break;
            }
        }
    }

    private void showError(int tipType, String eMsg) {
        switch (tipType) {
            case TIP_OLD_CODE:
                // The field is cleared before the error state is set because setText fires the tip
                // watcher, which hides the tips; the reverse order would hide the message right
                // after showing it. The same holds for clearing both new fields below.
                mEdtCodeOld.setText("");
                mEdtCodeOld.requestFocus();
                mLlCodeOld.setSelected(true);
                mTvTip1.setText(eMsg);
                mTvTip1.setVisibility(View.VISIBLE);
                break;
            case TIP_NEW_CODE:
                mEdtCodeNew.setText("");
                mEdtCodeNew.requestFocus();
                mEdtCodeTwice.setText("");
                mLlCodeNew.setSelected(true);
                mTvTip2.setText(eMsg);
                mTvTip2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 透传至服务器端
     */
    private void changeLoginCode() {
        // Reads all three fields fresh on each call, which the retry after the offline alert
        // relies on.
        String oldCode = mEdtCodeOld.getText().toString();
        String newCode = mEdtCodeNew.getText().toString();
        String twiceCode = mEdtCodeTwice.getText().toString();
        // Checks run in order and stop at the first failure, and only emptiness and equality are
        // checked; the filter caps the length but no minimum is enforced here. Example: old
        // abc123, new pass99, repeat pass98 passes the first two checks and fails on the mismatch,
        // clearing both new fields while the old one stays.
        if (TextUtils.isEmpty(oldCode)) {
            showError(TIP_OLD_CODE, "原密码不能为空");
        } else if (TextUtils.isEmpty(newCode) || TextUtils.isEmpty(twiceCode)) {
            showError(TIP_NEW_CODE, "新密码不能为空");
        } else if (!newCode.equals(twiceCode)) {
            showError(TIP_NEW_CODE, "两次密码输入不一致");
        } else {
            final Map<String, Object> params = new HashMap<>();
            params.put("old_pwd", oldCode);
            params.put("new_pwd", newCode);
            showLoadingDialog();
            // Sends old_pwd and new_pwd; the loading dialog is closed in onCompleted, whatever the
            // response code.
            DataManage.request("/change_pwd", true, null, params, new RequestCallBack() {
                @Override
                public void onNext(String s) {
                    super.onNext(s);
                    try {
                        CommonHttpPostResponse postResponse = Parser.parseCommonHttpPostResponse(s);
                        // Code 0 toasts success and leaves the page; -2 shows the offline alert
                        // and reruns this method when it finishes; -7 marks the old field; -8 and
                        // -9 both mark the new fields with the server message; anything else only
                        // toasts the message.
                        if (postResponse.getCode() == 0) {
                            ToastUtils.show(activity, "修改成功");
                            goBack();
                        } else if (postResponse.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, postResponse.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    changeLoginCode();
                                }
                            });
                        } else if (postResponse.getCode() == -7) {
                            showError(TIP_OLD_CODE, postResponse.getMsg());
                        } else if (postResponse.getCode() == -8) {
                            showError(TIP_NEW_CODE, postResponse.getMsg());
                        } else if (postResponse.getCode() == -9) {
                            showError(TIP_NEW_CODE, postResponse.getMsg());
                        } else {
                            ToastUtils.show(activity, postResponse.getMsg());
                        }
                    } catch (JSONException e) {
                        // A response that fails to parse is only logged, with no message to the
                        // user.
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
    }

    /**
     * Same validation and response handling as changeLoginCode, differing in the endpoint, the
     * parameter names and that a -2 retry reruns this method.
     */
    private void changeSafeCode() {
        String oldCode = mEdtCodeOld.getText().toString();
        String newCode = mEdtCodeNew.getText().toString();
        String twiceCode = mEdtCodeTwice.getText().toString();
        if (TextUtils.isEmpty(oldCode)) {
            showError(TIP_OLD_CODE, "原密码不能为空");
        } else if (TextUtils.isEmpty(newCode) || TextUtils.isEmpty(twiceCode)) {
            showError(TIP_NEW_CODE, "新密码不能为空");
        } else if (!newCode.equals(twiceCode)) {
            showError(TIP_NEW_CODE, "两次密码输入不一致");
        } else {
            final Map<String, Object> params = new HashMap<>();
            // The safety code endpoint receives the names origin_password and safe_password
            // instead of old_pwd and new_pwd.
            params.put("origin_password", oldCode);
            params.put("safe_password", newCode);
            showLoadingDialog();
            DataManage.request("/app_employee_safe_code_change", true, null, params, new RequestCallBack() {
                @Override
                public void onNext(String s) {
                    super.onNext(s);
                    try {
                        CommonHttpPostResponse postResponse = Parser.parseCommonHttpPostResponse(s);
                        if (postResponse.getCode() == 0) {
                            ToastUtils.show(activity, "修改成功");
                            goBack();
                        } else if (postResponse.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, postResponse.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    changeSafeCode();
                                }
                            });
                        } else if (postResponse.getCode() == -7) {
                            showError(TIP_OLD_CODE, postResponse.getMsg());
                        } else if (postResponse.getCode() == -8) {
                            showError(TIP_NEW_CODE, postResponse.getMsg());
                        } else if (postResponse.getCode() == -9) {
                            showError(TIP_NEW_CODE, postResponse.getMsg());
                        } else {
                            ToastUtils.show(activity, postResponse.getMsg());
                        }
                    } catch (JSONException e) {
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_code_set;
    }
}
