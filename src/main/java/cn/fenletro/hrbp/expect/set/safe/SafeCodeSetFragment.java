/*
 * Collects a six-digit safe password twice on a custom number keyboard and submits it once both
 * entries match. Each key press appends to mInputPassword and fills the box at the same index in
 * mEditTexts, then masks the digit. switchMode moves between the set and confirm stages and copies
 * the first entry into mFirstPassword. A matching confirmation posts that value to the safe-code
 * generate endpoint. On success it shows a popup and posts a "checkout_success" event with status
 * 3.
 */
package cn.fenletro.hrbp.expect.set.safe;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.NumberKeyboardView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;

public class SafeCodeSetFragment extends LsBaseFragment implements NumberKeyboardView.OnNumberClickListener {
    /**
     * Stage values held in mMode; any other value would leave the tip text and mFirstPassword
     * untouched in switchMode.
     */
    public static final int MODE_SET_PASSWORD = 0x1002;
    public static final int MODE_CONFIRM_PASSWORD = 0x1003;

    /**
     * The what code of the delayed message that masks a filled box; the message object carries the
     * EditText to mask.
     */
    public static final int MSG_HIDE_INPUT = 200;

    @BindView(id = R.id.tv_num1)
    protected EditText mTvNum1;
    @BindView(id = R.id.tv_num2)
    protected EditText mTvNum2;
    @BindView(id = R.id.tv_num3)
    protected EditText mTvNum3;
    @BindView(id = R.id.tv_num4)
    protected EditText mTvNum4;
    @BindView(id = R.id.tv_num5)
    protected EditText mTvNum5;
    @BindView(id = R.id.tv_num6)
    protected EditText mTvNum6;
    @BindView(id = R.id.tv_msg)
    protected TextView mTvMsg;
    @BindView(id = R.id.tv_tip)
    protected TextView mTvTip;
    @BindView(id = R.id.am_nkv_keyboard)
    protected NumberKeyboardView mKeyboardView;
    @BindView(id = R.id.ll_bg)
    protected LinearLayout mLlBg;

    /**
     * Current stage, one of the MODE constants; it decides what six completed digits do in
     * onNumberClick and what the back key does.
     */
    private int mMode;
    /**
     * First entry kept while confirming; empty during the set stage, and the value sent to the
     * server on a match.
     */
    private String mFirstPassword = "";
    /**
     * Digits typed in the current stage; its length, 0 to 6, is also the index of the next box to
     * fill.
     */
    private String mInputPassword = "";
    /**
     * The six boxes in on-screen order, filled in initViews, so list indexes match positions in
     * mInputPassword.
     */
    private List<EditText> mEditTexts = new ArrayList<>();

    /**
     * Opens this page through LsSimpleBackActivity with no arguments.
     */
    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.SAFE_CODE_SET);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_code_set;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Hides the left icon and adds a right-hand cancel text whose clicks come back to this
        // fragment's onClick.
        getTitleBar().setLeftIcon(-1).setRightText("取消").setRightClickListener(this);
        mEditTexts.add(mTvNum1);
        mEditTexts.add(mTvNum2);
        mEditTexts.add(mTvNum3);
        mEditTexts.add(mTvNum4);
        mEditTexts.add(mTvNum5);
        mEditTexts.add(mTvNum6);

        mKeyboardView.setOnNumberClickListener(this);
        // Runs after layout so real sizes are known: if the keyboard's bottom lies below the
        // background's height, the background is pulled up by a negative top margin equal to the
        // gap, e.g. bottom 1800 and height 1500 give a margin of -300.
        mKeyboardView.post(new Runnable() {
            @Override
            public void run() {
                int height = mKeyboardView.getBottom() - mLlBg.getHeight();
                if (height > 0) {
                    RelativeLayout.LayoutParams paramsBg = (RelativeLayout.LayoutParams) mLlBg.getLayoutParams();
                    paramsBg.setMargins(0, -height, 0, 0);
                    mLlBg.setLayoutParams(paramsBg);
                }
            }
        });

        // Starting in the set stage also empties every box.
        switchMode(MODE_SET_PASSWORD);

    }

    /**
     * Sets the stage and its tip, then clears the typed digits, pending mask messages and every
     * box.
     */
    private void switchMode(int toMode) {
        mMode = toMode;
        switch (mMode) {
            case MODE_SET_PASSWORD:
                mFirstPassword = "";
                mTvTip.setText("设置安全密码");
                break;
            case MODE_CONFIRM_PASSWORD:
                // Must run before mInputPassword is reset below, or the first entry would be lost.
                mFirstPassword = mInputPassword;
                mTvTip.setText("再次输入");
                break;
        }

        // 重置数据
        mInputPassword = "";
        // 取消隐藏，减少异常触发
        mHandler.removeMessages(MSG_HIDE_INPUT);

        for (int i = 0; i < mEditTexts.size(); i++) {
            mEditTexts.get(i).setText("");
        }
    }


    @Override
    public void onClick(View v) {
        // The cancel text acts like the back key.
        if (v.getId() == getTitleBar().getRightTextId()) {
            mActivity.onBackPressed();
        }
        super.onClick(v);
    }

    @Override
    public boolean onBackPressed() {
        // While confirming, back returns to the set stage and consumes the event, so the user
        // retypes from the start instead of leaving the page.
        if (mMode == MODE_CONFIRM_PASSWORD) {
            switchMode(MODE_SET_PASSWORD);
        } else {
            return super.onBackPressed();
        }
        return true;
    }

    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the
     * fragment; it masks a box 2 seconds after it was filled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_HIDE_INPUT:
                    // 在 Handler 中执行需要在 UI 线程中执行的工作，防止发生异常
                    EditText current = (EditText) msg.obj;
                    // A box emptied by a delete or a stage switch within those 2 seconds is left
                    // unmasked.
                    if (!TextUtils.isEmpty(current.getText().toString())) {
                        current.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    }
                    break;
            }

        }
    };

    /**
     * Drops the last digit, hides the mismatch message and clears the box that held that digit,
     * showing it unmasked again.
     */
    @Override
    public void onDelete() {
        mTvMsg.setVisibility(View.GONE);
        if (mInputPassword.length() <= 1) {
            mInputPassword = "";
        } else {
            mInputPassword = mInputPassword.substring(0, mInputPassword.length() - 1);
        }
        int length = mInputPassword.length();


        // The new length is the index of the box just vacated, e.g. deleting from "123" leaves
        // length 2 and empties the third box; on an empty password the first box is cleared.
        EditText current = mEditTexts.get(length);
        if (current != null) {
            current.setText("");
            current.setInputType(InputType.TYPE_NUMBER_VARIATION_NORMAL);
        }
    }


    @Override
    public void onNumberClick(String number) {
        int length = mInputPassword.length();
        // Keys are ignored once six digits are held, e.g. after a mismatch until the user deletes.
        if (length < 6) {
            EditText current = mEditTexts.get(length);
            // Only writes into an empty box, then schedules that box to be masked after 2000 ms.
            if (current != null && TextUtils.isEmpty(current.getText().toString())) {
                current.setText(number);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_INPUT, current), 2000);
            }
            // The previous box is masked at once instead of waiting for its own timer.
            if (length > 0) {
                EditText lastChar = mEditTexts.get(length - 1);
                if (lastChar != null) {
                    lastChar.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); // 输入下一位自动隐藏前一位
                }
            }
            mInputPassword += number;
            // 输入完成
            if (mInputPassword.length() == 6) {
                if (mMode == MODE_SET_PASSWORD) {
                    switchMode(MODE_CONFIRM_PASSWORD);
                } else if (mMode == MODE_CONFIRM_PASSWORD) {
                    if (mInputPassword.equals(mFirstPassword)) {
                        // 确认成功
                        submitPassword();
                    } else {
                        // 密码不匹配，提示错误
                        mTvMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Shows a loading dialog, posts mFirstPassword as safe_password, and dismisses the dialog in
     * onFinish on either outcome.
     */
    private void submitPassword() {
        showLoadingDialog();
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("safe_password", mFirstPassword);
        DataManage.request("/app_employee_safe_code_generate", true, null, postParams, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws when code is absent or not a number, which lands in the catch
                    // and only prints the trace.
                    int code = jsonObject.getInt("code");
                    boolean data = jsonObject.optBoolean("data");
                    // Success needs code 0 and a true data flag; a missing data field reads as
                    // false.
                    if (code == 0 && data) {

                        // The popup's only button finishes the host activity.
                        AlertPopup.showWithIcon(mActivity, R.mipmap.icon_success,
                                "密码设置成功",
                                "安全解锁你的工资条和档案袋",
                                "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mActivity.finish();
                                    }
                                }, false);

                        // SafeForgetFragment listens for this tag and closes itself on status 3.
                        EventBus.getDefault().post(new AndroidBUSBean(3), "checkout_success");
                    } else {
                        // Code -2 runs the login flow and resubmits after a successful login; the
                        // server message is toasted for every failure, this one included.
                        if (code == -2) {
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    submitPassword();
                                }
                            });
                        }
                        ToastUtils.show(mActivity, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }


}
