/*
 * Drives a leave-request form: the user picks a leave type, start and end times and a reason, the
 * server is asked for the leave length, and the request is then submitted or resubmitted as an
 * edit. Leave types and their units load from /holiday_type_config once the base load finishes,
 * and only after that is an existing ApplyDetail copied into the form, because that copy needs the
 * loaded names and units. Three time shapes share the startTime/endTime, startFlag/endFlag and
 * millis fields: half days marked "am"/"pm" when isFlowType(holidayUnit) holds, full "yyyy-MM-dd
 * HH:mm" values otherwise, and bare "HH:mm" times plus a separate date range when the type key is
 * "11". Picking a type, picking an end time or loading a detail calls requestDuration, and its
 * stored duration also feeds the day count that requestRangeDuration shows.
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

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.ApplyDetail;
import cn.fenletro.hrbp.bean.apply.HolidayConfig;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.apply.widget.CircleChooseFragment;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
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

public class ApplyHolidayFragment extends ApplyBaseFragment {

    @BindView(id = R.id.ll_type, click = true)
    private ViewGroup mLlType;

    @BindView(id = R.id.tv_type)
    private TextView mTvType;

    // start
    @BindView(id = R.id.ll_start, click = true)
    private ViewGroup mLlStart;

    @BindView(id = R.id.tv_start)
    private TextView mTvStart;

    // end
    @BindView(id = R.id.ll_end, click = true)
    private ViewGroup mLlEnd;

    @BindView(id = R.id.tv_end)
    private TextView mTvEnd;

    // length
    @BindView(id = R.id.tv_length)
    private TextView mTvLength;

    // range
    @BindView(id = R.id.ll_range)
    private ViewGroup mLlRange;
    // range start
    @BindView(id = R.id.ll_range_start, click = true)
    private ViewGroup mLlRangeStart;

    @BindView(id = R.id.tv_range_start)
    private TextView mTvRangeStart;

    // range end
    @BindView(id = R.id.ll_range_end, click = true)
    private ViewGroup mLlRangeEnd;

    @BindView(id = R.id.tv_range_end)
    private TextView mTvRangeEnd;

    // range length
    @BindView(id = R.id.tv_range_length)
    private TextView mTvRangeLength;

    // 请假类型
    private String holidayType;
    /**
     * Server order of the types is kept. The keys are the type ids used as holidayType, and the
     * values give each type's name and unit.
     */
    private LinkedHashMap<String, VacateRender.HolidayType> holidayTypes = new LinkedHashMap<>();
    /**
     * Id-to-name view of holidayTypes. It is handed to the type picker and used to show the chosen
     * type's name.
     */
    private LinkedHashMap<String, String> holidayTypeNames = new LinkedHashMap<>();

    // 请假单位
    private String holidayUnit;
    @BindView(id = R.id.ll_tip, click = true)
    private ViewGroup mLlTip;

    // 时间
    private DateTimePickerDialog startPicker = new DateTimePickerDialog();
    /**
     * The start picker and the end picker are kept as separate instances.
     */
    private DateTimePickerDialog endPicker = new DateTimePickerDialog();
    /**
     * Epoch millis of the chosen start and end. They are used to reject bad end choices and to
     * seed each picker. Picking a new start sets endMillis back to 0.
     */
    private long startMillis, endMillis;
    /**
     * The exact strings sent as start_at/end_at. They are full "yyyy-MM-dd HH:mm" values, except
     * for type "11", where only "HH:mm" is kept and the date comes from the range rows.
     */
    private String startTime = "", endTime = "";
    /**
     * "am" or "pm" for half-day units, otherwise empty. They are sent only when
     * isFlowType(holidayUnit) holds.
     */
    private String startFlag = "", endFlag = "";


    // 输入事由
    @BindView(id = R.id.edt_reason)
    private EditText mEdtReason;


    public static void launch(Activity activity) {
        // Opens the form with no extras, so defaults come from today and nothing is prefilled.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPLY_HOLIDAY);
    }

    public static void launchWithDate(Activity activity, String date) {
        Map<String, Object> extras = new HashMap<String, Object>();
        // The "date" extra replaces today as the default date in setDefaultTimes.
        extras.put("date", date);
        LsSimpleBackActivity.start(activity, extras, SimpleBackPage.APPLY_HOLIDAY);
    }

    public static void launchForCreate(Fragment fragment) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("create", true);
        // Started for a result with request code 114, so the calling fragment receives the
        // outcome.
        LsSimpleBackActivity.startForResult(fragment, extras, SimpleBackPage.APPLY_HOLIDAY, 114);
    }

    public static void launchWithDetail(Activity activity, ApplyDetail detail) {
        Map<String, Object> extras = new HashMap<String, Object>();
        // The "data" extra carries an ApplyDetail that fillFromDetail copies into the form once
        // the types have loaded.
        extras.put("data", detail);
        LsSimpleBackActivity.start(activity, extras, SimpleBackPage.APPLY_HOLIDAY);
    }

    @Override
    protected void initData() {
        // The value 1 is later sent as vacate_type on submit. It is assigned before
        // super.initData() runs.
        vacateType = 1;

        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_holiday;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Runs before any type is known, so holidayType and holidayUnit are still unset and the
        // non-range, non-flow branch fills the first defaults.
        setDefaultTimes();
    }

    /**
     * Resets the time fields for the current type, on the default date or on the dates already
     * chosen. Picking a type calls it again, so switching types rebuilds times in the new shape.
     */
    private void setDefaultTimes() {
        String defaultDate = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");

        if (!TextUtils.isEmpty(date)) {
            defaultDate = date;
        }

        WorkHomeExpect expect = AppContext.getInstance().getWorkHomeExpect();
        // Hidden first and shown again only for type "11", so a switch away from that type hides
        // the date range.
        mLlRange.setVisibility(View.GONE);
        if (isRangeType()) {
            if (expect != null) {
                // Type "11" uses the fixed work start and end as bare times. The default date is
                // joined to them only to compute the millis.
                startTime = expect.getFixed_work_start();
                endTime = expect.getFixed_work_end();
            }

            mTvStart.setText(startTime);
            mTvEnd.setText(endTime);
            startFlag = endFlag = "";
            startMillis = DateUtils.parseToMillis(defaultDate + " " + startTime, "yyyy-MM-dd HH:mm");
            endMillis = DateUtils.parseToMillis(defaultDate + " " + endTime, "yyyy-MM-dd HH:mm");

            mLlRange.setVisibility(View.VISIBLE);
            mTvRangeStart.setText(defaultDate);
            mTvRangeEnd.setText(defaultDate);
        } else {
            // Without an earlier full date-time, both ends fall back to the default date.
            String start = defaultDate;
            String end = defaultDate;

            // a range type leaves only "HH:mm" here, which carries no date
            if (!TextUtils.isEmpty(startTime) && startTime.length() >= 10) {
                start = startTime.substring(0, 10);
            }

            if (!TextUtils.isEmpty(endTime) && endTime.length() >= 10) {
                end = endTime.substring(0, 10);
            }

            // Half-day units start the morning of the start date and end the afternoon of the end
            // date. "am" maps to 00:00 and "pm" to 12:00, the same mapping fillFromDetail uses.
            if (isFlowType(holidayUnit)) {
                mTvStart.setText(start + " 上午");
                mTvEnd.setText(end + " 下午");
                startTime = start + " 00:00";
                endTime = end + " 12:00";

                startFlag = "am";
                endFlag = "pm";
                startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
                endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
            } else {
                // The dates are joined to the fixed work hours. When there is no WorkHomeExpect,
                // startTime and endTime keep their earlier values.
                if (expect != null) {
                    startTime = start + " " + expect.getFixed_work_start();
                    endTime = end + " " + expect.getFixed_work_end();
                }

                mTvStart.setText(startTime);
                mTvEnd.setText(endTime);

                startFlag = endFlag = "";
                startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
                endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
            }
        }
    }


    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();

        // The types load only after the base load, and fillFromDetail runs inside their callback.
        loadHolidayTypes();
    }

    private void loadHolidayTypes() {
        // Fetches the leave-type config and builds the two maps from it. It then prefills from any
        // ApplyDetail.
        DataManage.request("/holiday_type_config", true, null, null, new RequestCallBack() {

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    HolidayConfig config = Parser.parseObject(new HolidayConfig(), res);
                    holidayTypes = config.getHolidayMap();
                    // Copies each type's name under the same key. Entries already in
                    // holidayTypeNames are kept or overwritten, never removed.
                    for (Map.Entry<String, VacateRender.HolidayType> entry : holidayTypes.entrySet()) {
                        holidayTypeNames.put(entry.getKey(), entry.getValue().name);
                    }

                    fillFromDetail();
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // Error code -2 opens the login flow and repeats this request after a
                    // successful login.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(activity, new LoginResultListener() {

                            @Override
                            public void onLoginSuccess() {
                                loadHolidayTypes();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        });
    }

    private boolean isRangeType() {
        // True only when the selected type key is exactly "11". A null or unset type gives false.
        return String.valueOf(11).equals(holidayType);
    }

    /**
     * Copies an existing application into the form: type, unit, reason and times. It then asks for
     * the duration. It does nothing without an applyDetail.
     */
    private void fillFromDetail() {
        if (applyDetail == null) return;

        if (applyDetail.isEdit()) {
            // The tip row is made visible only when the detail is an edit.
            mLlTip.setVisibility(View.VISIBLE);
        }

        holidayType = String.valueOf(applyDetail.getType());
        mTvType.setText(holidayTypeNames.get(holidayType));
        mTvType.setTextColor(textColor);
        VacateRender.HolidayType holidayType1 = holidayTypes.get(holidayType);
        if (holidayType1 != null) {
            holidayUnit = holidayType1.unit;
        }

        mEdtReason.setText(applyDetail.getReason());

        String startAt = applyDetail.getDate_start();
        String endAt = applyDetail.getDate_end();
        // Both dates must be longer than 10 characters, so each carries a time after "yyyy-MM-dd".
        // Otherwise the type and reason stay filled but the times keep their defaults and no
        // duration is requested.
        if (TextUtils.isEmpty(startAt) || startAt.length() <= 10
                || TextUtils.isEmpty(endAt) || endAt.length() <= 10) {
            return;
        }

        if (isFlowType(holidayUnit)) {
            // Half-day units keep only the date part and rebuild the time from the flag. For
            // example, an end flag of "pm" gives the end date followed by " 12:00".
            startAt = startAt.substring(0, 10);
            endAt = endAt.substring(0, 10);
            startFlag = applyDetail.getStart_flag();
            endFlag = applyDetail.getEnd_flag();

            mTvStart.setText(startAt + ("am".equals(startFlag) ? "上午" : "下午"));
            mTvEnd.setText(endAt + ("am".equals(endFlag) ? "上午" : "下午"));
            startTime = startAt + ("am".equals(startFlag) ? " 00:00" : " 12:00");
            endTime = endAt + ("am".equals(endFlag) ? " 00:00" : " 12:00");

            startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
            endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
        } else {
            startFlag = endFlag = "";
            mTvStart.setText(startAt);
            mTvEnd.setText(endAt);
            startTime = startAt;
            endTime = endAt;

            startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
            endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
        }

        // 特殊处理
        if (isRangeType() && startAt.length() > 15 && endAt.length() > 15) {
            startFlag = endFlag = "";
            startTime = startAt.substring(11);
            endTime = endAt.substring(11);
            mTvStart.setText(startTime);
            mTvEnd.setText(endTime);

            startMillis = DateUtils.parseToMillis(startAt, "yyyy-MM-dd HH:mm");
            endMillis = DateUtils.parseToMillis(endAt, "yyyy-MM-dd HH:mm");

            mLlRange.setVisibility(View.VISIBLE);
            mTvRangeStart.setText(startAt.substring(0, 10));
            mTvRangeEnd.setText(endAt.substring(0, 10));
        }

        mTvStart.setTextColor(textColor);
        mTvEnd.setTextColor(textColor);

        // Runs with the times just filled in, so the length text and any locked-flow step match
        // the loaded detail.
        requestDuration();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mLlType.getId()) {
            Utils.hideSoftKeyboard(activity);
            // Shows the names keyed by type id with the current type preselected. The chosen key
            // sets holidayType and, when the key is known, holidayUnit.
            SelectPopWin.showPicker(activity, holidayTypeNames, holidayType, new SelectPopWin.OnItemSelectedListener() {

                @Override
                public void onItemSelected(String item) {
                    holidayType = item;
                    mTvType.setText(holidayTypeNames.get(holidayType));
                    mTvType.setTextColor(textColor);
                    VacateRender.HolidayType holidayType1 = holidayTypes.get(holidayType);
                    if (holidayType1 != null) {
                        holidayUnit = holidayType1.unit;
                    }

                    // Defaults are rebuilt before the duration is requested, so the request uses
                    // times in the new type's shape.
                    setDefaultTimes();
                    requestDuration();

                    mTvStart.setTextColor(textColor);
                    mTvEnd.setTextColor(textColor);
                }
            });
        } else if (id == mLlStart.getId()) {
            // The start and end pickers need a type first, because the picker mode depends on it.
            if (TextUtils.isEmpty(holidayType)) {
                ToastUtils.show(activity, "请选择请假类型!");
                return;
            }

            startPicker.show2(getFragmentManager(),
                    isRangeType() ? 3 : (isFlowType(holidayUnit) ? 1 : 0), startMillis,
                    new DateTimePickerDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(long millis, String datetimeStr,
                                               String time, String startEnd) {
                            startMillis = millis;
                            startTime = time;
                            startFlag = startEnd;

                            mTvStart.setText(datetimeStr);
                            mTvStart.setTextColor(textColor);

                            // A new start clears the end and the length, so the user must pick an
                            // end again before any duration is requested.
                            endMillis = 0;
                            endTime = "";
                            endFlag = "";
                            mTvEnd.setText("请选择(必填)");
                            mTvEnd.setTextColor(Color.parseColor("#CCCCCC"));

                            mTvLength.setText("");
                        }
                    });
        } else if (id == mLlEnd.getId()) {
            if (TextUtils.isEmpty(holidayType)) {
                ToastUtils.show(activity, "请选择请假类型!");
                return;
            }

            endPicker.show2(getFragmentManager(),
                    isRangeType() ? 3 : (isFlowType(holidayUnit) ? 1 : 0), endMillis,
                    new DateTimePickerDialog.OnSelectedListener() {

                        @Override
                        public void onSelected(long millis, String datetimeStr,
                                               String time, String startEnd) {
                            // Only non-half-day units reject an end equal to the start. A half-day
                            // leave may start and end on the same value.
                            if (!isFlowType(holidayUnit)) {
                                if (startMillis > 0 && startMillis == millis) {
                                    ToastUtils.show(activity, "起止时间不能为同一时间!");
                                    return;
                                }
                            }

                            // An end before the start is rejected for every unit. Both checks are
                            // skipped while startMillis is 0, that is, before any start has been
                            // picked.
                            if (startMillis > 0 && startMillis > millis) {
                                ToastUtils.show(activity, "结束时间必须大于开始时间!");
                                return;
                            }

                            endMillis = millis;
                            endTime = time;
                            endFlag = startEnd;

                            mTvEnd.setText(datetimeStr);
                            mTvEnd.setTextColor(textColor);

                            requestDuration();
                        }
                    });
        } else if (id == mLlRangeStart.getId()) {
            // Opens the range date chooser. Its picked dates come back through onActivityResult.
            CircleChooseFragment.start(this, "", "");
        } else if (id == mLlRangeEnd.getId()) {
            // The end chooser gets the current range start text as its first argument.
            CircleChooseFragment.start(this, mTvRangeStart.getText().toString(), "");
        }

        // The base click handling still runs after the branches above.
        super.onClick(v);
    }

    /**
     * Last values from /adapp_vacate_duration. The submit sends duration, and requestRangeDuration
     * uses it as the length of one day of the range.
     */
    private double duration, shiftDuration;

    /**
     * Asks the server for the leave length of the current times and shows it. The length text is
     * cleared first and stays empty when the type or either time is missing.
     */
    private void requestDuration() {
        mTvLength.setText("");
        if (TextUtils.isEmpty(holidayType)) return;
        if (StringUtils.a(startTime) || StringUtils.a(endTime)) return;

        Map<String, Object> params = new HashMap<>();
        params.put("vacate_type", "1");
        params.put("holiday_type", holidayType);
        params.put("start_at", startTime);
        params.put("end_at", endTime);

        if (isFlowType(holidayUnit)) {
            params.put("start_flag", startFlag);
            params.put("end_flag", endFlag);
        }

        if (isRangeType()) {
            // Extra zqxf parameter sent only for type "11".
            params.put("zqxf", -1);
        }

        DataManage.request("/adapp_vacate_duration", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(res);
                    if (response.getCode() == 0) {
                        JSONObject json = (JSONObject) response.getData();
                        duration = json.optDouble("duration");
                        shiftDuration = json.optDouble("shift_duration");

                        // Example: duration 12 and shiftDuration 8 give workday 1.5 and hours 4.
                        // Half-day units then show 1.5 formatted plus " 天". Other units show "1 天"
                        // followed by the formatted 4 plus " 小时", or "0天" when both parts are
                        // empty.
                        double workday = duration / shiftDuration;
                        double hours = duration % shiftDuration;

                        if (isFlowType(holidayUnit)) {
                            mTvLength.setText(Utils.formatDouble(workday) + " 天");
                        } else {
                            String lengthStr = workday >= 1 ? (int) workday + " 天" : "";
                            String hourStr = hours > 0 ? Utils.formatDouble(hours) + " 小时" : "";

                            String result = lengthStr + hourStr;
                            mTvLength.setText(TextUtils.isEmpty(result) ? "0天" : result);
                        }

                        // For type "11" the text is replaced by the raw duration in hours. The
                        // range request then follows, and it handles the flow step instead of this
                        // branch.
                        if (isRangeType()) {
                            mTvLength.setText(Utils.formatDouble(duration) + "小时");
                            requestRangeDuration();
                        } else {
                            // 选择审批流
                            if (flowLocked) {
                                // With a locked flow, the approval step is chosen from the
                                // computed workday count.
                                selectStepForAmount(workday);
                            }
                        }
                    } else {
                        // Error code -2 logs in and repeats the request. The server message is
                        // shown in every non-zero case.
                        if (response.getCode() == -2) {
                            LoginUtils.login(activity, new LoginResultListener() {

                                @Override
                                public void onLoginSuccess() {
                                    requestDuration();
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
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1019 comes back from the range date chooser with "start" and "end" extras.
        // These fill the range rows and trigger a new range duration.
        if (resultCode == 1019) {
            String start = data.getStringExtra("start");
            String end = data.getStringExtra("end");
            mTvRangeStart.setText(start);
            mTvRangeEnd.setText(end);

            requestRangeDuration();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the range dates joined with the bare times and shows the result as whole days. It
     * divides the range duration by the single-day duration stored by requestDuration.
     */
    private void requestRangeDuration() {
        final String startAt = mTvRangeStart.getText().toString() + " " + startTime;
        final String endAt = mTvRangeEnd.getText().toString() + " " + endTime;

        Map<String, Object> params = new HashMap<>();
        params.put("vacate_type", "1");
        params.put("holiday_type", holidayType);
        params.put("start_at", startAt);
        params.put("end_at", endAt);

        DataManage.request("/adapp_vacate_duration", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(res);
                    if (response.getCode() == 0) {
                        JSONObject json = (JSONObject) response.getData();
                        double duration = json.optDouble("duration");
                        double shiftDuration = json.optDouble("shift_duration");

                        // Uses the field duration from the single-day request, not the local value
                        // above. For example, 40 over 8 shows "5天", and the int cast drops any
                        // fraction.
                        int days = (int) (duration / ApplyHolidayFragment.this.duration);
                        mTvRangeLength.setText(days + "天");

                        // The flow step uses the range's own shift ratio, not the day count shown.
                        double workday = duration / shiftDuration;

                        if (flowLocked) {
                            selectStepForAmount(workday);
                        }


                    } else {
                        if (response.getCode() == -2) {
                            LoginUtils.login(activity, new LoginResultListener() {

                                @Override
                                public void onLoginSuccess() {
                                    requestRangeDuration();
                                }
                            });
                        }
                        // Same handling as requestDuration: -2 triggers login and a retry, and the
                        // message is always shown.
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        });
    }

    @Override
    protected void showNoApproverTip() {
        super.showNoApproverTip();
        if (TextUtils.isEmpty(holidayType)) {
            ToastUtils.show(activity, "请选择请假类型!");
            return;
        }

        if (StringUtils.a(startTime)) {
            ToastUtils.show(activity, "请选择请假开始时间!");
            return;
        }

        if (StringUtils.a(endTime)) {
            ToastUtils.show(activity, "请选择请假结束时间!");
            return;
        }

        // The length text is empty until a duration request succeeds, so this also blocks
        // submitting before the server has answered.
        if (StringUtils.a(mTvLength.getText().toString())) {
            ToastUtils.show(activity, "时长不能为0!");
            return;
        }

        String reason = mEdtReason.getText().toString();
        if (StringUtils.a(reason)) {
            ToastUtils.show(activity, "请填写请假事由!");
            return;
        }

        if (reason.length() > 100) {
            ToastUtils.show(activity, "请假事由不能超过100字！");
            return;
        }

        showLoadingDialog();
        String url = "/adapp_vacate_add_leave";
        Map<String, Object> params = new HashMap<>();
        // Editing an existing application sends its id to a separate endpoint. Otherwise a new
        // leave is added.
        if (applyDetail != null && applyDetail.isEdit()) {
            params.put("vacate_id", applyDetail.getId());
            url = "/adapp_vacate_add_leave_cancel";
        }

        params.put("vacate_type", vacateType);
        params.put("holiday_type", holidayType);
        params.put("reason", reason);
        if (isRangeType()) {
            // Type "11" sends full start and end values built from the range dates and the bare
            // times, and sends no duration or flags.
            String startStr = mTvRangeStart.getText().toString() + " " + startTime;
            String endStr = mTvRangeEnd.getText().toString() + " " + endTime;
            params.put("start_at", startStr);
            params.put("end_at", endStr);
        } else {
            // Other types send the stored server duration along with the times, and add the am/pm
            // flags for half-day units.
            params.put("duration", duration);
            params.put("start_at", startTime);
            params.put("end_at", endTime);
            if (isFlowType(holidayUnit)) {
                params.put("start_flag", startFlag);
                params.put("end_flag", endFlag);
            }
        }

        if (attendanceFlow != null) {
            // The flow id and the locked condition id are sent only when a flow exists and when
            // the flow is locked.
            params.put("oaflow_id", attendanceFlow.getId());
        }

        if (flowLocked) {
            params.put("condition_id", conditionId);
        }

        DataManage.request(url, true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(res);
                    if (response.getCode() == 0) {
                        JSONObject json = (JSONObject) response.getData();
                        // On code 0 the returned data goes to onSubmitSuccess. Other codes go
                        // through handleLoginError and a toast.
                        onSubmitSuccess(json);
                    } else {
                        handleLoginError(response.getCode());
                        ToastUtils.show(activity, response.getMsg().toString());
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

                // This pairs with showLoadingDialog() above.
                dismissDialog();
            }
        });
    }
}
