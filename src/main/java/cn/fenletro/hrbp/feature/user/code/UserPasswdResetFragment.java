/*
 * Lets the user type a new password twice and submits it together with the phone number taken from
 * the page's intent. initView sizes the inputs, the confirm button and the top bar from a measured
 * width, attaches a length-based indicator to the first input, and opens the keyboard on it. A
 * confirm click runs resetPassword, which checks both inputs locally before posting to
 * /reset_passwd. On a zero result code it posts an AndroidBUSBean with status 3 under the tag
 * reset_passwd, so the earlier security page closes too, and then finishes itself.
 */
package cn.fenletro.hrbp.feature.user.code;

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

public class UserPasswdResetFragment extends LsBaseFragment {
    /**
     * Key under which UserPasswdSecurityFramgnet puts the verified phone in the map it passes to
     * LsSimpleBackActivity.start; initData reads the same key from the intent.
     */
    public static final String PHONE_KEY = "phone";

    @BindView(id = R.id.ll_top)
    private ViewGroup mLlTop;

    @BindView(id = R.id.edt_input_once)
    private EditText mEdtInputOnce;

    @BindView(id = R.id.edt_input_twice)
    private EditText mEdtInputTwice;

    @BindView(id = R.id.tv_left)
    private TextView mTvCodeLeft;

    @BindView(id = R.id.tv_middle)
    private TextView mTvCodeMiddle;

    @BindView(id = R.id.tv_right)
    private TextView mTvCodeRight;

    @BindView(id = R.id.btn_confirm, click = true)
    private TextView mBtnConfirm;

    private String phone;

    @Override
    protected void initData() {
        // There is no null check: if the extra is missing, phone stays null and goes into the
        // request map as null.
        phone = getIntent().getStringExtra(PHONE_KEY);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_reset;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Worked example: if b returns 1000 and the margin dimension is 50, then 1000 - 100 = 900,
        // times 0.9 gives a width of 810, and 23/88 of that is about 211 high after the int cast.
        double width = DensityUtils.b(mContext);
        double margin = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.bg_top_margin) * 2;
        double psdBgWidth = width - margin;
        psdBgWidth *= 0.9;
        double psdBgHeight = 23d / 88d * psdBgWidth;

        mEdtInputOnce.getLayoutParams().width = (int) psdBgWidth;
        mEdtInputOnce.getLayoutParams().height = (int) psdBgHeight;

        mEdtInputTwice.getLayoutParams().width = (int) psdBgWidth;
        mEdtInputTwice.getLayoutParams().height = (int) psdBgHeight;

        // The top bar and the confirm button share a width of 960/1080 of the input width (810
        // gives 720), and the button's height is 161/558 of that (720 gives 207).
        int topWidth = (int) (psdBgWidth * (960d / 1080d));

        mLlTop.getLayoutParams().width = topWidth;
        mBtnConfirm.getLayoutParams().width = topWidth;
        mBtnConfirm.getLayoutParams().height = (int) (topWidth * (161d / 558d));

        mEdtInputOnce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only the length of the first input counts. With 0–1 characters no segment is lit,
            // 2–3 lights one, 4–5 lights two, and 6 or more lights all three. The second input
            // plays no part.
            @Override
            public void afterTextChanged(Editable s) {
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

    /**
     * Marks the three indicator views as selected from left to right, one view per level; any
     * level outside 0–3 leaves their state unchanged.
     */
    private void updateStrengthIndicator(int level) {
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
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm is handled here before super.onClick receives the same click.
        if (id == mBtnConfirm.getId()) {
            resetPassword();
        }
        super.onClick(v);
    }

    /**
     * The checks run in this order and stop at the first failure: an empty first input, an empty
     * second input, then a mismatch, each with its own toast.
     */
    private void resetPassword() {
        String passwordOnce = mEdtInputOnce.getText().toString();
        String passwordTwice = mEdtInputTwice.getText().toString();
        if (Utils.isEmpty(passwordOnce)) {
            showToast("请输入6-20位字母数字组和！");
        } else if (Utils.isEmpty(passwordTwice)) {
            showToast("请再次输入密码！");
        } else if (!passwordOnce.equals(passwordTwice)) {
            showToast("两次密码输入不一致！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("password", passwordTwice);
            hideKeyboard();
            showLoadingDialog();
            DataManage.post("/reset_passwd", false, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                        // Code 0 means success. The event reaches UserPasswdSecurityFramgnet's
                        // reset_passwd subscriber, which finishes on status 3, and finish then
                        // closes this page. Any other code shows the server's message and leaves
                        // the inputs for another try.
                        if (response.getCode() == 0) {
                            EventBus.getDefault().post(new AndroidBUSBean(3), "reset_passwd");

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
                public void onFailure(String errorNo) {
                    super.onFailure(errorNo);
                }

                @Override
                public void onFinish() {
                    // Dismisses the loading dialog shown before the post; onFailure only defers to
                    // the base callback.
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }
}
