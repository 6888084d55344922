/*
 * Form for a re-sign (补签卡) request: the user picks a date and an attendance state in
 * ApplySignChooseFragment, types a reason, and the form posts them to /adapp_vacate_add_sign. The
 * starters open it through LsSimpleBackActivity, with no extra, for a result, or prefilled from an
 * ApplyDetail. cardDate and signType are the shared state: initViews fills them from a detail,
 * onActivityResult fills them from the chooser, and showNoApproverTip checks and sends them. The
 * patch row is made visible only when one of those two paths has set a value.
 */
package cn.fenletro.hrbp.expect.apply.commit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.ApplyDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.apply.widget.ApplySignChooseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 补签卡
 */
public class ApplySignFragment extends ApplyBaseFragment {
    @BindView(id = R.id.tv_date)
    private TextView mTvDate;
    @BindView(id = R.id.tv_patch)
    private TextView mTvPatch;
    @BindView(id = R.id.edt_reason)
    private EditText mEdtReason;

    /**
     * Not click-bound, so it only shows the state. The state changes through the date chooser.
     */
    @BindView(id = R.id.ll_patch)
    private ViewGroup mLlPatch;
    @BindView(id = R.id.ll_date, click = true)
    private ViewGroup mLlDate;

    /**
     * Both start empty, so the submit checks reject them until a detail or a chooser result sets
     * them.
     */
    private String cardDate = "";
    private String signType = "";

    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.APPLY_SIGN);
    }

    public static void startCreate(Fragment fragment) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("create", true);
        // Opens the form for a result with request code 114 and the create flag.
        LsSimpleBackActivity.startForResult(fragment, param, SimpleBackPage.APPLY_SIGN, 114);
    }

    public static void startWithDetail(Activity context, ApplyDetail applyDetail) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", applyDetail);
        LsSimpleBackActivity.start(context, param, SimpleBackPage.APPLY_SIGN);
    }

    @Override
    protected void initData() {
        // Set before super.initData() so the base setup already sees 5 for this form.
        vacateType = 5;
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_sign;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        if (applyDetail != null) {
            // For an existing application, the date and the type come from the detail. The type
            // name is looked up in UserManager.getSignTypes by its Integer key, not by the string
            // kept in signType.
            cardDate = applyDetail.getCard_date();
            mTvDate.setText(applyDetail.getCard_date());
            mTvDate.setTextColor(Color.parseColor("#333333"));
            mLlPatch.setVisibility(View.VISIBLE);
            signType = String.valueOf(applyDetail.getType());
            LinkedHashMap<Integer, String> tmpNames = UserManager.getSignTypes();
            mTvPatch.setText(tmpNames.get(applyDetail.getType()));
            mTvPatch.setTextColor(Color.parseColor("#333333"));
            mEdtReason.setText(applyDetail.getReason());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mLlDate.getId()) {
            // The chooser returns both the date and the attendance state, and onActivityResult
            // handles that result.
            ApplySignChooseFragment.start(this);
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1018 with a non-null Intent is handled, and requestCode is not checked.
        // The data extra is a JSON object with type, date and name. optString yields an empty
        // string for a missing key, which the submit checks then reject.
        if (resultCode == 1018 && data != null) {
            String dataJsonStr = data.getStringExtra("data");
            try {
                JSONObject dataJsonObj = new JSONObject(dataJsonStr);
                signType = dataJsonObj.optString("type");
                cardDate = dataJsonObj.optString("date");
                mTvDate.setText(cardDate);
                mTvDate.setTextColor(Color.parseColor("#333333"));
                mTvPatch.setText(dataJsonObj.optString("name"));
                mLlPatch.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                // On a parse error nothing has been assigned yet, so the previous date and type
                // stay.
                e.printStackTrace();
            }
        }
        // The base class receives every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void showNoApproverTip() {
        super.showNoApproverTip();
        // Checks run in the order date, attendance state, reason. The first one that fails shows
        // its toast and returns before any request.
        if (TextUtils.isEmpty(cardDate)) {
            ToastUtils.show(activity, "请选择补签日期!");
            return;
        }
        if (TextUtils.isEmpty(signType)) {
            ToastUtils.show(activity, "请选择出勤情况!");
            return;
        }
        String reason = mEdtReason.getText().toString();
        if (StringUtils.a(reason)) {
            ToastUtils.show(activity, "请填写补签事由!");
            return;
        } else if (reason.length() > 100) {
            ToastUtils.show(activity, "补签事由不能超过100字！");
            return;
        }

        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vacate_type", vacateType);
        params.put("sign_type", signType);
        params.put("card_date", cardDate);
        // oaflow_id and condition_id are added only when the inherited flow is present and the
        // condition id is non-empty.
        if (attendanceFlow != null) {
            params.put("oaflow_id", attendanceFlow.getId());
        }
        if(!TextUtils.isEmpty(conditionId)){
            params.put("condition_id", conditionId);
        }
        params.put("reason", reason);

        DataManage.request("/adapp_vacate_add_sign", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse response = Parser
                            .parseCommonHttpPostResponse(t);
                    // Code 0 hands the data object to onSubmitSuccess. Any other code goes through
                    // handleLoginError, then the message is toasted.
                    if (response.getCode() == 0) {
                        onSubmitSuccess((JSONObject) response.getData());
                    } else {
                        handleLoginError(response.getCode());
                        ToastUtils.show(activity, response.getMsg().toString());
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. onFinish still closes the loading dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }
}
