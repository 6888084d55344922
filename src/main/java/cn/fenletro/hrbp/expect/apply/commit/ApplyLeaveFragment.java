/*
 * Form for an outing request: the user picks a day and a type, types a place and a reason, and the
 * form posts them to /adapp_vacate_add_out. The static starters open it through
 * LsSimpleBackActivity, with no extra, a preset date, a create flag or an existing ApplyDetail to
 * prefill. initData sets vacateType before the base setup runs, and initViews fills in defaults
 * and any detail. onClick updates the shared startTime, startDate and typeId through a date picker
 * and a popup list. showNoApproverTip checks those fields, adds the inherited flow and condition
 * values, and sends the request.
 */
package cn.fenletro.hrbp.expect.apply.commit;

import android.app.Activity;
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
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 外出
 */
public class ApplyLeaveFragment extends ApplyBaseFragment {
    @BindView(id = R.id.tv_type)
    private TextView mTvType;

    @BindView(id = R.id.tv_time)
    private TextView mTvTime;

    @BindView(id = R.id.edt_place)
    private EditText mEdtPlace;

    @BindView(id = R.id.edt_reason)
    private EditText mEdtReason;

    @BindView(id = R.id.ll_type, click = true)
    private ViewGroup mLlType;

    @BindView(id = R.id.ll_time, click = true)
    private ViewGroup mLlTime;

    /**
     * Popup options keyed by the type id as a string, in the order UserManager.getCardFreeTypes
     * returns them. Because the keys are strings, they match typeId directly.
     */
    private LinkedHashMap<String, String> typeNames;

    /**
     * Selected type id as a string. It stays null until the user picks one or a detail prefills
     * it, and TextUtils.isEmpty makes the submit check reject it while null.
     */
    private String typeId;
    /**
     * startTime and startDate describe the same day. startTime is where the picker opens, and
     * startDate (yyyy-MM-dd) is what gets sent as start_at.
     */
    private DateTimePickerDialog startPicker = new DateTimePickerDialog();
    private long startTime;
    private String startDate = "";

    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.APPLY_LEAVE);
    }

    /**
     * Opens the form with a preset day passed under the key date.
     */
    public static void startWithDate(Activity context, String date) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("date", date);
        LsSimpleBackActivity.start(context, param, SimpleBackPage.APPLY_LEAVE);
    }

    /**
     * Opens the form for a result with request code 114 and the create flag, so the calling
     * fragment receives a result when the form closes.
     */
    public static void startCreate(Fragment fragment) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("create", true);
        LsSimpleBackActivity.startForResult(fragment, param, SimpleBackPage.APPLY_LEAVE, 114);
    }

    public static void startWithDetail(Activity context, ApplyDetail applyDetail) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", applyDetail);
        LsSimpleBackActivity.start(context, param, SimpleBackPage.APPLY_LEAVE);
    }

    @Override
    protected void initData() {
        // Set before super.initData() so the base setup already sees 4 for this form.
        vacateType = 4;
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_leave;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The default day is today, and the inherited date replaces it when non-empty. startTime
        // is parsed from the same string, so the picker and the label agree.
        startDate = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        if (!TextUtils.isEmpty(date)) startDate = date;
        startTime = DateUtils.parseToMillis(startDate, "yyyy-MM-dd");
        mTvTime.setText(startDate);


        // Integer keys are copied to string keys in the same order, so key 1 becomes "1".
        LinkedHashMap<Integer, String> tmpNames = UserManager.getCardFreeTypes();
        typeNames = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> entry : tmpNames.entrySet()) {
            typeNames.put(String.valueOf(entry.getKey()), entry.getValue());
        }

        // An existing application overrides the defaults. Its start is parsed with hours and
        // minutes, then cut back to yyyy-MM-dd for startDate and the label.
        if (applyDetail != null) {
            mEdtPlace.setText(applyDetail.getPlace());
            mEdtReason.setText(applyDetail.getReason());
            startTime = DateUtils.parseToMillis(applyDetail.getDate_start(), "yyyy-MM-dd HH:mm");
            startDate = DateUtils.formatTime(startTime, "yyyy-MM-dd");
            mTvTime.setText(startDate);
            mTvTime.setTextColor(Color.parseColor("#333333"));
            // The detail's numeric type becomes the string key used to look up its name in
            // typeNames.
            typeId = String.valueOf(applyDetail.getType());
            mTvType.setText(typeNames.get(typeId));
            mTvType.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mLlTime.getId()) {
            // The picker opens at startTime in mode 2. The chosen value replaces startDate, which
            // is what gets submitted, while displayText only changes the label.
            startPicker.show2(getFragmentManager(), 2, startTime, new DateTimePickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(long millis, String displayText, String value, String flag) {
                    startTime = millis;
                    startDate = value;
                    mTvTime.setText(displayText);
                    mTvTime.setTextColor(Color.parseColor("#333333"));
                }
            });
        } else if (v.getId() == mLlType.getId()) {
            Utils.hideSoftKeyboard(activity);
            // The popup marks the current typeId and returns the chosen string key.
            SelectPopWin.showPicker(activity, typeNames, typeId, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String key) {
                    typeId = key;
                    mTvType.setText(typeNames.get(typeId));
                    mTvType.setTextColor(Color.parseColor("#333333"));
                }
            });
        }
        // Base handling runs after this form's own handling, for every clicked view.
        super.onClick(v);
    }

    @Override
    protected void showNoApproverTip() {
        super.showNoApproverTip();
        // Checks run in the order place, date, type, reason. The first one that fails shows its
        // toast and returns before the loading dialog or the request.
        String addressContent = mEdtPlace.getText().toString();
        if (StringUtils.a(addressContent)) {
            ToastUtils.show(activity, "请填写外出地点!");
            return;
        }
        if (StringUtils.a(startDate)) {
            ToastUtils.show(activity, "请选择外出时间!");
            return;
        }
        if (TextUtils.isEmpty(typeId)) {
            ToastUtils.show(activity, "请选择打卡类型!");
            return;
        }

        String reason = mEdtReason.getText().toString();
        if (StringUtils.a(reason)) {
            ToastUtils.show(activity, "请填写外出事由!");
            return;
        } else if(reason.length()>100){
            ToastUtils.show(activity, "外出事由不能超过100字！");
            return;
        }

        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // oaflow_id and condition_id are added only when the inherited flow is present and the
        // condition id is non-empty.
        params.put("vacate_type", vacateType);
        params.put("card_free_type", typeId);
        params.put("start_at", startDate);
        if (attendanceFlow != null) {
            params.put("oaflow_id", attendanceFlow.getId());
        }
        if(!TextUtils.isEmpty(conditionId)){
            params.put("condition_id", conditionId);
        }

        params.put("reason", reason);
        // The place is sent under the key addres.
        params.put("addres", addressContent);
        DataManage.request("/adapp_vacate_add_out", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse response = Parser
                            .parseCommonHttpPostResponse(t);
                    // Code 0 hands the data object to onSubmitSuccess. Any other code goes through
                    // handleLoginError before the server message is toasted.
                    if (response.getCode() == 0) {
                        onSubmitSuccess((JSONObject) response.getData());
                    } else {
                        handleLoginError(response.getCode());
                        ToastUtils.show(activity, response.getMsg().toString());
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. The loading dialog is closed in onFinish
                    // either way.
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
