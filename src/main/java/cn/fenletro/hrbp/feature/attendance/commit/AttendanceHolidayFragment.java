/*
 * Leave-request page built on the attendance base. The user picks a leave type from UserManager's
 * holiday types, then a start and an end time, asks the server for the duration, and submits.
 * Picking a type clears both times, because the type's unit switches the picker mode and decides
 * whether period flags are sent. A successful duration request stores duration and shiftDuration
 * in the base class, displays the length and, in preset-flow mode, picks the approval step by day
 * count. fillDetail restores a resubmitted leave and then runs the same duration calculation.
 */
package cn.fenletro.hrbp.feature.attendance.commit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class AttendanceHolidayFragment extends
        AttendanceBaseFragment {
    /**
     * click = true routes taps on these views to onClick.
     */
    @BindView(id = R.id.ll_type, click = true)
    private ViewGroup mLlType;
    @BindView(id = R.id.ll_starttime, click = true)
    private ViewGroup mLlStartTime;
    @BindView(id = R.id.ll_endtime, click = true)
    private ViewGroup mLlEndTime;

    @BindView(id = R.id.tv_type)
    private TextView mTvType;

    @BindView(id = R.id.tv_message)
    private TextView mTvMessage;

    @BindView(id = R.id.tv_starttime)
    private TextView mTvStartTime;
    @BindView(id = R.id.tv_endtime)
    private TextView mTvEndTime;
    @BindView(id = R.id.tv_length)
    private TextView mTvLength;

    @BindView(id = R.id.btn_count, click = true)
    private TextView mBtnCount;

    /**
     * -1 means no type has been chosen. This value gates the time pickers, calculateDuration and
     * submit. Otherwise it is a key into holidayTypes.
     */
    private int holidayType = -1;
    /**
     * 0 means unset. Each picker callback compares against the other end only when that end is
     * greater than 0.
     */
    private long startMillis;
    private long endMillis;
    /**
     * Formatted times sent to the server. An empty string means unset, which the validation checks
     * with StringUtils.isEmpty.
     */
    private String startAt = "";
    private String endAt = "";
    /**
     * Period flags returned by the picker. They are sent only when the unit is days.
     */
    private String startFlag = "";
    private String endFlag = "";
    private LinkedHashMap<Integer, VacateRender.HolidayType>
            holidayTypes = new LinkedHashMap<>();
    /**
     * Unit of the selected type, copied from holidayTypes. "d" means days.
     */
    private String unit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_holiday;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        // Replaced after super.initWidget, so the initial empty map is in effect only before this
        // point.
        holidayTypes = UserManager.getHolidayTypes();
        reasonEdit.setHint("请输入请假事由（必填）");
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any popup or picker opens.
        hideKeyboard();
        int id = v.getId();
        if (id == mLlType.getId()) {
            ListPopup.Builder builder = new ListPopup.Builder(activity);
            // Items keep the LinkedHashMap insertion order and use the map key as item id, so
            // event.getId() is the holiday type key.
            for (Map.Entry<Integer, VacateRender.HolidayType> entry : holidayTypes.entrySet()) {
                builder.addItem(entry.getKey(), entry.getValue().name);
            }
            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    popup.dismiss();
                    holidayType = event.getId();
                    mTvType.setText(event.getText());
                    mTvType.setTextColor(0xff000000);
                    // count_type 1 shows the message that rest days inside the leave period are
                    // not counted. Any other value shows that they are counted.
                    mTvMessage.setText(holidayTypes.get(holidayType).count_type == 1
                            ? "请假时段中包含的休息日，不算在请假时长中"
                            : "请假时段中包含的休息日，算在请假时长中");
                    unit = holidayTypes.get(holidayType).unit;
                    // Clearing times here prevents start and end values picked under the previous
                    // type's unit and flags from carrying over.
                    resetTimes();
                }
            });
            popup.show();
        } else if (id == mLlStartTime.getId()) {
            if (holidayType < 0) {
                ToastUtils.show(activity, "请先选择请假类型!");
                return;
            } else {
                // Picker mode 2 is used for day units and 1 otherwise. The current startAt is
                // passed as the preset value.
                DateUtils.showDateTimePicker(activity, "选择日期", startAt,
                        isDayUnit(unit) ? 2 : 1
                        , new DateUtils.ChoseDateListener3() {
                            @Override
                            public void onChose(long time, String timeformat, String show, String flag) {
                                // A start later than the chosen end is rejected and nothing is
                                // stored; an equal time is accepted. Clearing mTvLength makes
                                // submit require a fresh calculation.
                                if (endMillis > 0 && endMillis < time) {
                                    ToastUtils.show(activity, "请假开始时间不能大于结束时间");
                                } else {
                                    startMillis = time;
                                    startAt = timeformat;
                                    startFlag = flag;
                                    mTvStartTime.setText(show);
                                    mTvStartTime.setTextColor(0xff000000);
                                    mTvLength.setText("");
                                }
                            }
                        });
            }
        } else if (id == mLlEndTime.getId()) {
            if (holidayType < 0) {
                ToastUtils.show(activity, "请先选择请假类型!");
                return;
            } else {
                DateUtils.showDateTimePicker(activity, "选择日期", endAt,
                        isDayUnit(unit) ? 2 : 1
                        , new DateUtils.ChoseDateListener3() {
                            @Override
                            public void onChose(long time, String timeformat, String show, String flag) {
                                // Mirror of the start check: an end earlier than the chosen start
                                // is rejected.
                                if (startMillis > 0 && startMillis > time) {
                                    ToastUtils.show(activity, "请假开始时间不能大于结束时间");
                                } else {
                                    endMillis = time;
                                    endAt = timeformat;
                                    endFlag = flag;
                                    mTvEndTime.setText(show);
                                    mTvEndTime.setTextColor(0xff000000);
                                    mTvLength.setText("");
                                }
                            }
                        });
            }
        } else if (id == mBtnCount.getId()) {
            calculateDuration();
        }
        super.onClick(v);
    }

    /**
     * Clears both ends and the computed length. The selected type is not touched.
     */
    private void resetTimes() {
        startMillis = 0;
        startAt = "";
        startFlag = "";
        mTvStartTime.setText("");
        endMillis = 0;
        endAt = "";
        endFlag = "";
        mTvEndTime.setText("");
        mTvLength.setText("");
    }

    private void calculateDuration() {
        // Checks run in order, and only the first missing field is reported.
        if (holidayType < 0) {
            ToastUtils.show(activity, "请选择请假类型!");
        } else if (StringUtils.isEmpty(startAt)) {
            ToastUtils.show(activity, "请选择请假开始时间!");
        } else if (StringUtils.isEmpty(endAt)) {
            ToastUtils.show(activity, "请选择请假结束时间!");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_type", "1");
            params.put("holiday_type", holidayType);
            params.put("start_at", startAt);
            params.put("end_at", endAt);
            if (isDayUnit(unit)) {
                params.put("start_flag", startFlag);
                params.put("end_flag", endFlag);
            }
            // The request uses period flags only for day units, mirroring the parameters that
            // submit sends.
            DataManage.request("/adapp_vacate_duration", true, null, params,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                                if (response.getCode() == 0) {
                                    JSONObject jsonObject = (JSONObject) response.getData();
                                    duration = jsonObject.optDouble("duration");
                                    shiftDuration = jsonObject.optDouble("shift_duration");
                                    // For example, duration 20 and shift_duration 8 give dayLength
                                    // 2.5 and remainder 4. A day unit shows formatDouble(2.5) + "
                                    // 天". Otherwise the text is "2 天" followed by "4 小时". When
                                    // both parts are zero the fallback "0天" is shown.
                                    double dayLength = duration / shiftDuration;
                                    double hourLength = duration % shiftDuration;
                                    if (isDayUnit(unit)) {
                                        mTvLength.setText(Utils.formatDouble(dayLength) + " 天");
                                    } else {
                                        String lengthText = "";
                                        lengthText += (dayLength >= 1 ? (int) dayLength + " 天" : "");
                                        lengthText += (hourLength > 0 ? (Utils.formatDouble(hourLength) + " 小时") : "");
                                        mTvLength.setText(TextUtils.isEmpty(lengthText)
                                                ? "0天" : lengthText);
                                    }
                                    if (presetFlow) {
                                        // In preset-flow mode the approval step is chosen from the
                                        // day count, not the raw duration.
                                        selectStepByDuration(dayLength);
                                    }
                                } else {
                                    // Code -2 logs the user in and then recalculates. The server
                                    // message is shown for every nonzero code, including -2.
                                    if(response.getCode() == -2){
                                        LoginUtils.login(activity, new LoginResultListener() {
                                            @Override
                                            public void onLoginSuccess() {
                                                calculateDuration();
                                            }
                                        });
                                    }
                                    ToastUtils.show(activity, response.getMsg());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String str) {
                            super.onFailure(str);
                        }
                    });
        }
    }

    @Override
    public void submit() {
        super.submit();
        // Validation runs in order. An empty length field means a time changed since the last
        // calculation. Reasons longer than 150 characters are rejected.
        if (holidayType < 0) {
            ToastUtils.show(activity, "请选择请假类型!");
        } else if (StringUtils.isEmpty(startAt)) {
            ToastUtils.show(activity, "请选择请假开始时间!");
        } else if (StringUtils.isEmpty(endAt)) {
            ToastUtils.show(activity, "请选择请假结束时间!");
        } else if (StringUtils.isEmpty(mTvLength.getText().toString())) {
            ToastUtils.show(activity, "请计算请假时长!");
        } else if (StringUtils.isEmpty(reasonEdit.getText().toString())) {
            ToastUtils.show(activity, "请填写请假事由!");
        } else if (reasonEdit.getText().toString().length() > 150) {
            ToastUtils.show(activity, "请假事由不能超过100字！");
        } else {
            // The loading dialog is closed in the callback's onFinish.
            showLoadingDialog();
            Map<String, Object> params = new HashMap<>();
            params.put("vacate_type", vacateType);
            params.put("holiday_type", holidayType);
            params.put("start_at", startAt);
            params.put("end_at", endAt);
            if (isDayUnit(unit)) {
                params.put("start_flag", startFlag);
                params.put("end_flag", endFlag);
            }
            // oaflow_id is added only once the flow has loaded. condition_id is added only in
            // preset-flow mode and comes from selectStepByDuration, so it is null if no step range
            // matched.
            if (flow != null) {
                params.put("oaflow_id", flow.getId());
            }
            if (presetFlow) {
                params.put("condition_id", conditionId);
            }
            // Sends the duration from the most recent successful calculation.
            params.put("duration", duration);
            params.put("reason", reasonEdit.getText().toString());
            DataManage.request("/adapp_vacate_add_leave", true, null, params,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                                // Code 0 passes the response data to onSubmitResult. Other codes
                                // go through handleResultCode, which retries after login on -2,
                                // and then the server message is shown.
                                if (response.getCode() == 0) {
                                    onSubmitResult((JSONObject) response.getData());
                                } else {
                                    handleResultCode(response.getCode());
                                    ToastUtils.show(activity, response.getMsg().toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String str) {
                            super.onFailure(str);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissDialog();
                        }
                    });
        }
    }

    @Override
    public void fillDetail(AttendanceDetail dt) {
        // Only vacate_type 1 is restored; other records are ignored. leave_type must be a key in
        // holidayTypes. Times are rebuilt from the date plus its period flag and formatted as
        // "yyyy-MM-dd HH:mm" for the request fields, while the labels show the server's own start
        // and end text.
        if (dt.getVacate_type() == 1) {
            holidayType = dt.getLeave_type();
            mTvType.setText(holidayTypes.get(holidayType).name);
            mTvType.setTextColor(0xff000000);
            mTvMessage.setText(holidayTypes.get(holidayType).count_type == 1
                    ? "请假时段中包含的休息日，不算在请假时长中"
                    : "请假时段中包含的休息日，算在请假时长中");
            unit = holidayTypes.get(holidayType).unit;
            startFlag = dt.getStart_flag();
            startMillis = DateUtils.parseToMillisWithPeriod(dt.getDate_start(), "yyyy-MM-dd", startFlag);
            startAt = DateUtils.formatTime(startMillis, "yyyy-MM-dd HH:mm");
            mTvStartTime.setText(dt.getStarted_at());
            mTvStartTime.setTextColor(0xff000000);

            endFlag = dt.getEnd_flag();
            endMillis = DateUtils.parseToMillisWithPeriod(dt.getDate_end(), "yyyy-MM-dd", endFlag);
            endAt = DateUtils.formatTime(endMillis, "yyyy-MM-dd HH:mm");
            mTvEndTime.setText(dt.getEnded_at());
            mTvEndTime.setTextColor(0xff000000);

            reasonEdit.setText(dt.getReason());
            // Recalculation refreshes the length display and, in preset-flow mode, the approval
            // step.
            calculateDuration();
        }
    }
}
