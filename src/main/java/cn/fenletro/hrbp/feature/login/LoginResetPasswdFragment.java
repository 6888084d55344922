/*
 * Runs the last step of password recovery: the user types a new password twice, and it is sent
 * with the phone number to /reset_passwd. The phone arrives as the KEY_PHONE extra and is read in
 * initData. While the first field is edited, a TextWatcher maps its length to a level from 0 to 3,
 * which lights up to three indicator views. After a successful reset, an event with status 3 is
 * posted under the forget_passwd tag so the forget-password page can close, and then this page
 * finishes.
 */
package cn.fenletro.hrbp.feature.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;

/**
 * 重置密码页面
 */
public class LoginResetPasswdFragment extends LsBaseFragment {

    /**
     * Shared extra key: LoginForgetPasswdFragment puts the verified phone under it, and initData
     * reads it back.
     */
    public static final String KEY_PHONE = "phone";

    @BindView(id = R.id.ll_top)
    private ViewGroup mLlTop;
    @BindView(id = R.id.edt_input_once)
    private EditText mEdtInputOnce;
    @BindView(id = R.id.edt_input_twice)
    private EditText mEdtInputTwice;
    // 密码强度的指示器
    @BindView(id = R.id.tv_left)
    private TextView mTvCodeLeft;
    @BindView(id = R.id.tv_middle)
    private TextView mTvCodeMiddle;
    @BindView(id = R.id.tv_right)
    private TextView mTvCodeRight;
    @BindView(id = R.id.btn_confirm, click = true)
    private TextView mBtnConfirm;

    /**
     * Set once in initData and sent unchanged as the phone parameter of the reset request.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_reset;
    }

    // 初始化数据
    @Override
    protected void initData() {
        phone = getIntent().getStringExtra(KEY_PHONE);
        super.initData();
    }
    // 初始化
    @Override
    protected void initView(View root) {
        super.initView(root);
        // 自定义过的layout根据屏幕尺寸完成自适应
        double w = 0.9 * (DensityUtils.b(mContext) - 2 * AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin));
        double h = 23.0 / 88 * w;
        mEdtInputOnce.getLayoutParams().width = (int) w;
        mEdtInputOnce.getLayoutParams().height = (int) h;
        mEdtInputTwice.getLayoutParams().width = (int) w;
        mEdtInputTwice.getLayoutParams().height = (int) h;
        mLlTop.getLayoutParams().width = (int) (16 * 1.0 / 18 * w);
        mBtnConfirm.getLayoutParams().width = (int) (16 * 1.0 / 18 * w);
        // Unlike the width, the button height first truncates 16/18 of w to an int and only then
        // applies the fixed ratio, so with w = 900 it starts from exactly 800.
        mBtnConfirm.getLayoutParams().height = (int) ((int) (16 * 1.0 / 18 * w) * 0.2885304659498208);
        // 设置密码强度提示
        mEdtInputOnce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Length alone sets the level: 0–1 characters give 0, 2–3 give 1, 4–5 give 2, and
                // 6 or more give 3; e.g. "abcde" has length 5 and lights the left and middle
                // views.
                if (s.length() < 2) {
                    updateStrengthIndicator(0);
                } else if (s.length() < 4) {
                    updateStrengthIndicator(1);
                } else if (s.length() < 6) {
                    updateStrengthIndicator(2);
                } else {
                    updateStrengthIndicator(3);
                }
            }
        });
        Utils.showSoftInput(mContext, mEdtInputOnce);
    }
    // 更新密码强度指示器
    private void updateStrengthIndicator(int level) {
        // Level n selects the first n indicator views from the left and clears the rest; a value
        // outside 0–3 matches no case and leaves them as they were.
        switch (level) {
            case 0:
                mTvCodeLeft.setSelected(false);
                mTvCodeMiddle.setSelected(false);
                mTvCodeRight.setSelected(false);
                break;
            case 1:
                mTvCodeLeft.setSelected(true);
                mTvCodeMiddle.setSelected(false);
                mTvCodeRight.setSelected(false);
                break;
            case 2:
                mTvCodeLeft.setSelected(true);
                mTvCodeMiddle.setSelected(true);
                mTvCodeRight.setSelected(false);
                break;
            case 3:
                mTvCodeLeft.setSelected(true);
                mTvCodeMiddle.setSelected(true);
                mTvCodeRight.setSelected(true);
                break;
        }
    }
    // 点击事件
    @Override
    public void onClick(View v) {
        // Only the confirm button submits; the base onClick runs afterwards for every click.
        if (v.getId() == mBtnConfirm.getId()) {
            submitReset();
        }
        super.onClick(v);
    }

    // 网络请求，重设密码
    private void submitReset() {
        final String onceWord = mEdtInputOnce.getText().toString();
        final String secondWord = mEdtInputTwice.getText().toString();
        // Checks run first field, second field, then equality, and each stops with its own toast;
        // the fields are tested with Utils.isEmpty and compared with equals.
        if (Utils.isEmpty(onceWord)) {
            showToast("请输入6-20位字母数字组和！");
            return;
        } else if (Utils.isEmpty(secondWord)) {
            showToast("请再次输入密码！");
            return;
        } else if (!onceWord.equals(secondWord)) {
            showToast("两次密码输入不一致！");
            return;
        }
        // 密码规范没问题，可以提交重设密码请求
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // secondWord is sent, and at this point it equals onceWord.
        params.put("password", secondWord);
        hideKeyboard();
        // The loading dialog is closed in the callback's onFinish.
        showLoadingDialog();
        DataManage.request("/reset_passwd", false, null, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        try {
                            CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                            // The event is posted before finish so the forget-password page,
                            // subscribed under the same tag, can close as well; a nonzero code
                            // only shows the server message and keeps this page open.
                            if (response.getCode() == 0) {
                                // 通知忘记密码页面关闭
                                EventBus.getDefault().post(new AndroidBUSBean(3), "forget_passwd");
                                finish();
                            } else {
                                ToastUtils.show(mContext, response.getMsg());
                            }
                        } catch (JSONException e) {
                            ToastUtils.show(mContext, "服务器返回数据错误");
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }
}
