/*
 * Form for a business-trip request running from a start half-day to an end half-day, with a place
 * and a reason, posted to /adapp_vacate_add_business together with a duration in days.
 * startMillis/endMillis, startDateTime/endDateTime and startFlag/endFlag describe the two ends.
 * initViews, the two pickers and updateDuration keep them in step. Picking a start clears the end,
 * so the end has to be chosen after the start. Picking an end recomputes the duration and, when
 * flowLocked is set, the approval step through selectStepForAmount. showNoApproverTip checks the
 * fields, including the length label, before sending.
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
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 出差
 */
public class ApplyTravelFragment extends ApplyBaseFragment {

    @BindView(id = R.id.tv_start)
    private TextView mTvStart;

    @BindView(id = R.id.tv_end)
    private TextView mTvEnd;

    @BindView(id = R.id.edt_reason)
    private EditText mEdtReason;

    @BindView(id = R.id.edt_place)
    private EditText mEdtPlace;

    @BindView(id = R.id.tv_length)
    private TextView mTvLength;

    @BindView(id = R.id.ll_start, click = true)
    private ViewGroup mLlStart;

    @BindView(id = R.id.ll_end, click = true)
    private ViewGroup mLlEnd;

    /**
     * Length in days, written only by updateDuration and only when both ends are set. The submit
     * path checks the length label, not this value.
     */
    protected double duration;
    /**
     * Zero means unset. updateDuration and the end-before-start check act only on positive values.
     */
    private long startMillis;
    private long endMillis;

    private DateTimePickerDialog startPicker = new DateTimePickerDialog();
    private DateTimePickerDialog endPicker = new DateTimePickerDialog();

    /**
     * These are sent as start_at and end_at in yyyy-MM-dd HH:mm form, with 00:00 standing for the
     * am half and 12:00 for the pm half. The flags are am or pm, or empty after the end is reset.
     */
    private String startDateTime = "";
    private String endDateTime = "";
    private String startFlag = "";
    private String endFlag = "";

    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.APPLY_TRAVEL);
    }

    /**
     * Opens the form with a preset day passed under the key date.
     */
    public static void startWithDate(Activity context, String date) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("date", date);
        LsSimpleBackActivity.start(context, param, SimpleBackPage.APPLY_TRAVEL);
    }

    public static void startCreate(Fragment fragment) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("create", true);
        // Opens the form for a result with request code 114 and the create flag.
        LsSimpleBackActivity.startForResult(fragment, param, SimpleBackPage.APPLY_TRAVEL, 114);
    }

    public static void startWithDetail(Activity context, ApplyDetail applyDetail) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", applyDetail);
        LsSimpleBackActivity.start(context, param, SimpleBackPage.APPLY_TRAVEL);
    }

    @Override
    protected void initData() {
        // Set before super.initData() so the base setup already sees 3 for this form.
        vacateType = 3;
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_travel;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The local date shadows the inherited field, hence this.date. The default span is a
        // single day, from its am half (00:00) to its pm half (12:00), on today or on the
        // inherited date when that is non-empty.
        String date = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        if (!TextUtils.isEmpty(this.date)) date = this.date;
        mTvStart.setText(date + " " + "上午");
        mTvEnd.setText(date + " " + "下午");
        startDateTime = date + " 00:00";
        endDateTime = date + " 12:00";
        startFlag = "am";
        endFlag = "pm";
        startMillis = DateUtils.parseToMillis(startDateTime, "yyyy-MM-dd HH:mm");
        endMillis = DateUtils.parseToMillis(endDateTime, "yyyy-MM-dd HH:mm");

        if (applyDetail != null) {
            mEdtPlace.setText(applyDetail.getPlace());
            mEdtReason.setText(applyDetail.getReason());
            String dateStart = applyDetail.getDate_start();
            String dateEnd = applyDetail.getDate_end();
            // Detail dates are used only when both strings are longer than 10 characters. Their
            // first 10 characters (yyyy-MM-dd) are kept and the time is rebuilt from the flags, so
            // any flag other than am is treated as pm. Otherwise the defaults above remain.
            if (!TextUtils.isEmpty(dateStart) && dateStart.length() > 10 && !TextUtils.isEmpty(dateEnd) && dateEnd.length()
                    > 10) {
                String dateTimeStart = dateStart.substring(0, 10);
                String dateTimeEnd = dateEnd.substring(0, 10);
                startFlag = applyDetail.getStart_flag();
                endFlag = applyDetail.getEnd_flag();
                mTvStart.setText(dateTimeStart + ("am".equals(startFlag) ? "上午" : "下午"));
                mTvStart.setTextColor(Color.parseColor("#333333"));
                mTvEnd.setText(dateTimeEnd + ("am".equals(endFlag) ? "上午" : "下午"));
                mTvEnd.setTextColor(Color.parseColor("#333333"));
                startDateTime = dateTimeStart + ("am".equals(startFlag) ? " 00:00" : " 12:00");
                endDateTime = dateTimeEnd + ("am".equals(endFlag) ? " 00:00" : " 12:00");
                startMillis = DateUtils.parseToMillis(startDateTime, "yyyy-MM-dd HH:mm");
                endMillis = DateUtils.parseToMillis(endDateTime, "yyyy-MM-dd HH:mm");
            }
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // Computes the length once loading has finished, so a default or prefilled span shows a
        // length, and a locked flow gets its step.
        updateDuration();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mLlStart.getId()) {
            // Choosing a start invalidates the end. The end goes back to 0 and empty strings with
            // the placeholder label, and the length label is cleared, so the end must be picked
            // again.
            startPicker.show2(getFragmentManager(), 1, startMillis, new DateTimePickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(long millis, String displayText, String value, String flag) {
                    startMillis = millis;
                    startDateTime = value;
                    startFlag = flag;
                    mTvStart.setText(displayText);
                    mTvStart.setTextColor(Color.parseColor("#333333"));

                    endMillis = 0;
                    endDateTime = "";
                    endFlag = "";
                    mTvEnd.setText("请选择(必填)");
                    mTvEnd.setTextColor(Color.parseColor("#CCCCCC"));
                    mTvLength.setText("");
                }
            });
        } else if (v.getId() == mLlEnd.getId()) {
            endPicker.show2(getFragmentManager(), 1, endMillis, new DateTimePickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(long millis, String displayText, String value, String flag) {
                    // An end earlier than a set start is refused with a toast and nothing changes.
                    // An end equal to the start is accepted.
                    if (startMillis > 0 && startMillis > millis) {
                        ToastUtils.show(activity, "结束时间必须大于开始时间");
                        return;
                    }
                    endMillis = millis;
                    endDateTime = value;
                    endFlag = flag;
                    mTvEnd.setText(displayText);
                    mTvEnd.setTextColor(Color.parseColor("#333333"));
                    updateDuration();
                }
            });
        }
        super.onClick(v);
    }

    private void updateDuration() {
        // Cleared first, so the label stays empty while either end is unset.
        mTvLength.setText("");
        if (startMillis > 0 && endMillis > 0) {
            // Worked case: if getDaysBetween returns 2, then am to pm gives 3.0, am to am or pm to
            // pm gives 2.5, and pm to am stays 2.0. The label then reads "3.0 天".
            duration = DateUtils.getDaysBetween(startMillis, endMillis);
            // add the half days covered by the start and end flags
            if ("am".equals(startFlag) && "pm".equals(endFlag)) {
                duration += 1;
            } else if ("am".equals(startFlag) && "am".equals(endFlag)) {
                duration += 0.5;
            } else if ("pm".equals(startFlag) && "pm".equals(endFlag)) {
                duration += 0.5;
            }
            mTvLength.setText(String.valueOf(duration) + " " + "天");
            if (flowLocked) {
                // With a locked flow, the approval step follows the new amount.
                selectStepForAmount(duration);
            }
        }
    }

    @Override
    protected void showNoApproverTip() {
        super.showNoApproverTip();
        // Checks run in the order place, start, end, length label, reason. The first one that
        // fails toasts and returns before the loading dialog or the request.
        String addressContent = mEdtPlace.getText().toString();
        if (StringUtils.a(addressContent)) {
            ToastUtils.show(activity, "请填写出差地点!");
            return;
        }
        if (StringUtils.a(startDateTime)) {
            ToastUtils.show(activity, "请选择出差开始时间!");
            return;
        }
        if (StringUtils.a(endDateTime)) {
            ToastUtils.show(activity, "请选择出差结束时间!");
            return;
        }
        // This looks at the label rather than duration. The label is emptied whenever the end is
        // reset or either end is unset.
        if (StringUtils.a(mTvLength.getText().toString())) {
            ToastUtils.show(activity, "时长不能为0!");
            return;
        }
        String reason = mEdtReason.getText().toString();
        if (StringUtils.a(reason)) {
            ToastUtils.show(activity, "请填写出差事由!");
            return;
        } else if(reason.length()>100){
            ToastUtils.show(activity, "出差事由不能超过100字！");
            return;
        }

        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vacate_type", vacateType);
        params.put("start_at", startDateTime);
        params.put("end_at", endDateTime);
        params.put("start_flag", startFlag);
        params.put("end_flag", endFlag);
        // oaflow_id is added only when the inherited flow is present. condition_id is added
        // whenever flowLocked is set, whereas the other two forms add it when it is non-empty.
        if (attendanceFlow != null) {
            params.put("oaflow_id", attendanceFlow.getId());
        }
        if (flowLocked) {
            params.put("condition_id", conditionId);
        }
        // Sent as a double, for example 2.5.
        params.put("duration", duration);
        params.put("reason", reason);
        params.put("addres", addressContent);

        DataManage.request("/adapp_vacate_add_business", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse response = Parser
                            .parseCommonHttpPostResponse(t);
                    // Code 0 hands the data object to onSubmitSuccess. Any other code goes through
                    // handleLoginError before the message is toasted.
                    if (response.getCode() == 0) {
                        onSubmitSuccess((JSONObject) response.getData());
                    } else {
                        handleLoginError(response.getCode());
                        ToastUtils.show(activity, response.getMsg().toString());
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. The loading dialog is still closed in
                    // onFinish.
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
