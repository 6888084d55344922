/*
 * Collects an overtime request made of a type, a start and end, and a reason, then derives its
 * length and posts it to /adapp_vacate_add_ot. initView reads the unit of holiday type 4. When
 * isDayUnit accepts that unit, the picker runs in mode 2 and its flags (am/pm) are used; otherwise
 * it runs in mode 1. Each accepted pick updates the millis, strings, flags and labels, then
 * calculateDuration recomputes the inherited duration and its label from both ends. submit
 * validates the form, sends the flags only in day mode and includes duration, while fillDetail
 * rebuilds the state from a record of vacate type 6 and recomputes the length.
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
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 加班申请
 */
public class AttendanceOvertimeFragment extends AttendanceBaseFragment {
    /**
     * One hour in millis (3,600,000), used both for the 12-hour limit and for the hour count.
     */
    private final long hourMillis = 1 * 60 * 60 * 1000;

    /**
     * Unit string of holiday type 4, or null when that type is absent. It selects day mode or hour
     * mode in the pickers, calculateDuration and submit.
     */
    private String holidayUnit;
    private long startMillis;
    private long endMillis;
    private int selectedType = -1;
    private String startTime = "";
    private String endTime = "";
    /**
     * Flags returned by the picker that feed the half-day arithmetic. They are sent to the server
     * only in day mode.
     */
    private String startFlag = "";
    private String endFlag = "";

    @BindView(click = true, id = R.id.ll_type)
    private ViewGroup mLlType;
    @BindView(click = true, id = R.id.ll_starttime)
    private ViewGroup mLlStrtTime;
    @BindView(click = true, id = R.id.ll_endtime)
    private ViewGroup mLlEndTime;


    @BindView(id = R.id.tv_type)
    private TextView mTvType;
    @BindView(id = R.id.tv_starttime)
    private TextView mTvStartTime;
    @BindView(id = R.id.tv_endtime)
    private TextView mTvEndTime;
    @BindView(id = R.id.edt_length)
    private TextView mTvLength;



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_overtime;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        copyMap = UserManager.getOverworkTypes();
        reasonEdit.setHint("请输入加班事由（必填）");

        LinkedHashMap<Integer, VacateRender.HolidayType> typeMap = UserManager.getHolidayTypes();
        // Guarded lookup: without key 4, holidayUnit stays null, and that null is what isDayUnit
        // later receives.
        if (typeMap != null && typeMap.containsKey(4)) {
            holidayUnit = UserManager.getHolidayTypes().get(4).unit;
        }
    }


    @Override
    public void onClick(View v) {
        dismissPopup();
        int id = v.getId();
        if(id == mLlType.getId()){
            ListPopup.Builder builder = new ListPopup.Builder(activity);
            for (Map.Entry<Integer, String> entry : copyMap.entrySet()) {
                builder.addItem(entry.getKey(), entry.getValue());
            }

            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    selectedType = event.getId();
                    mTvType.setText(event.getText());
                    mTvType.setTextColor(0xff000000);
                    popup.dismiss();
                }
            });
            popup.show();

        } else if(id == mLlStrtTime.getId()){
            // Mode 2 is used when isDayUnit accepts holidayUnit, and mode 1 otherwise. The end
            // picker makes the same choice.
            DateUtils.showDateTimePicker(activity, "选择日期", startTime, isDayUnit(holidayUnit) ? 2 : 1, new DateUtils.ChoseDateListener3() {
                @Override
                public void onChoseDate(long mill, String time, String time2, String flag) {
                    // Order matters here. A pick on a day other than the chosen end is taken at
                    // once and clears the end, its flag and the length, before the future-time,
                    // order and 12-hour checks are reached.
                    if (endMillis > 0 && !DateUtils.isSameDay(mill, endMillis)) {
                        endMillis = 0;
                        endTime = "";
                        endFlag = "";
                        mTvEndTime.setText("");
                        duration = 0;
                        mTvLength.setText("");
                        startMillis = mill;
                        startTime = time;
                        startFlag = flag;
                        mTvStartTime.setText(time2);
                        mTvStartTime.setTextColor(0xff000000);
                    } else if (mill > System.currentTimeMillis()) {
                        ToastUtils.show(activity, "加班申请时间不能晚于当前时间");
                    } else if (endMillis > 0 && endMillis < mill) {
                        ToastUtils.show(activity, "请假开始时间不能大于结束时间");
                    } else if (endMillis - mill > 12 * hourMillis) {
                        ToastUtils.show(activity, "加班时长不能大于12小时");
                    } else {
                        startMillis = mill;
                        startTime = time;
                        startFlag = flag;
                        mTvStartTime.setText(time2);
                        mTvStartTime.setTextColor(0xff000000);

                        //计算加班时长
                        calculateDuration();
                    }
                }
            });
        } else if(id == mLlEndTime.getId()){
            DateUtils.showDateTimePicker(activity, "选择日期", endTime, isDayUnit(holidayUnit) ? 2 : 1, new DateUtils.ChoseDateListener3() {
                @Override
                public void onChoseDate(long mill, String time, String time2, String flag) {
                    if (startMillis > 0 && !DateUtils.isSameDay(startMillis, mill)) {
                        startMillis = 0;
                        startTime = "";
                        startFlag = "";
                        mTvStartTime.setText("");
                        duration = 0;
                        mTvLength.setText("");
                        endMillis = mill;
                        endTime = time;
                        endFlag = flag;
                        mTvEndTime.setText(time2);
                        mTvEndTime.setTextColor(0xff000000);
                    } else if (mill > System.currentTimeMillis()) {
                        ToastUtils.show(activity, "加班申请时间不能晚于当前时间");
                    } else if (startMillis > 0 && startMillis > mill) {
                        ToastUtils.show(activity, "请假开始时间不能大于结束时间");
                    } else if (startMillis > 0 && mill - startMillis > 12 * hourMillis) {
                        ToastUtils.show(activity, "加班时长不能大于12小时");
                    } else {
                        endMillis = mill;
                        endTime = time;
                        endFlag = flag;
                        mTvEndTime.setText(time2);
                        mTvEndTime.setTextColor(0xff000000);
                        //计算加班时长
                        calculateDuration();
                    }
                }
            });
        }
        super.onClick(v);
    }


    /**
     * 计算加班时长
     */
    private void calculateDuration() {
        // Does nothing until both ends are set, so the previous duration and label remain until
        // then.
        if(startMillis > 0 && endMillis > 0) {
            // The value from getWorkHoursPerDay converts a day count into duration in day mode and
            // is the cap in hour mode.
            double maxDay = UserManager.getWorkHoursPerDay();
            if(isDayUnit(holidayUnit)) {
                //按上午/下午标识补上半天
                double day = DateUtils.getDaysBetween(startMillis, endMillis);
                if("am".equals(startFlag) && "pm".equals(endFlag)) {
                    day += 1;
                } else if("am".equals(startFlag) && "am".equals(endFlag)) {
                    day += 0.5;
                } else if("pm".equals(startFlag) && "pm".equals(endFlag)) {
                    day += 0.5;
                }
                // duration holds the day count multiplied by maxDay, while the label shows the day
                // count itself.
                duration = maxDay * day;
                mTvLength.setText(day + "天");
            } else {
                //计算小时 不大于最大时长
                duration = (int)((endMillis - startMillis) / (double) hourMillis / 0.5) * 0.5;
                mTvLength.setText(duration + "小时");
                // A length above maxDay is capped at maxDay and labelled 1天. A maxDay of 0 or less
                // turns the cap off.
                if(maxDay > 0 && duration > maxDay) {
                    duration = maxDay;
                    mTvLength.setText("1天");
                }
            }
        }
    }


    @Override
    public void submit() {
        super.submit();
        // The checks run in a fixed order and stop at the first failure, so only one toast appears
        // per tap.
        if(selectedType < 0) {
            ToastUtils.show(activity, "请选择加班类型!");
        } else if (StringUtils.a(startTime)) {
            ToastUtils.show(activity, "请选择加班开始时间!");
        } else if (StringUtils.a(endTime)) {
            ToastUtils.show(activity, "请选择加班结束时间!");
        } else {
            String reason = reasonEdit.getText().toString();
            if (StringUtils.a(reason)) {
                ToastUtils.show(activity, "请填写加班事由!");
            } else if (reason.length() > 150) {
                ToastUtils.show(activity, "加班事由不能超过100字！");
            } else {
                showLoadingDialog();

                Map<String, Object> map = new HashMap<>();
                map.put("vacate_type", vacateType);
                // The type is sent as a string here, while vacate_type goes in as it is held.
                map.put("overwork_type", ""+selectedType);
                map.put("start_at", startTime);
                map.put("end_at", endTime);
                //仅在最小时间单位为天时上传 开始或结束时间标示
                if(isDayUnit(holidayUnit)) {
                    map.put("start_flag", startFlag);
                    map.put("end_flag", endFlag);
                }
                if(flow != null) {
                    map.put("oaflow_id", flow.getId());
                }
                if(!TextUtils.isEmpty(conditionId)) {
                    map.put("condition_id", conditionId);
                }
                map.put("reason", reason);
                // duration is whatever calculateDuration last set, and it is not recomputed at
                // submit time.
                map.put("duration", duration);
                DataManage.post("/adapp_vacate_add_ot", true, null, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try{
                            CommonHttpPostResponse commonResponse = Parser.parseCommonHttpPostResponse(t);
                            // Code 0 hands the data object to onSubmitResult. Other codes go to
                            // handleResultCode with the server message toasted, and a
                            // JSONException is only logged.
                            if (commonResponse.getCode() == 0) {
                                JSONObject result = (JSONObject) commonResponse.getData();
                                onSubmitResult(result);
                            }else {
                                handleResultCode(commonResponse.getCode());
                                ToastUtils.show(activity, commonResponse.getMsg().toString());
                            }
                        }catch(JSONException e){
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
                        // Runs after success or failure, so the loading dialog shown above always
                        // gets closed.
                        dismissDialog();
                    }
                });
            }
        }
    }


    @Override
    public void fillDetail(AttendanceDetail detail) {
        // Only vacate type 6 records are applied. The millis and the submitted strings are rebuilt
        // from the date plus its flag through parseToMillisWithPeriod, while the labels show the
        // record's own started_at/ended_at text.
        if(detail.getVacate_type() == 6) {
            selectedType = detail.getOverwork_type();
            mTvType.setText(detail.getOverwork_type_name());
            mTvType.setTextColor(0xff000000);

            startFlag = detail.getStart_flag();
            startMillis = DateUtils.parseToMillisWithPeriod(detail.getDate_start(), "yyyy-MM-dd", startFlag);
            startTime =  DateUtils.formatTime(startMillis, "yyyy-MM-dd HH:mm");
            mTvStartTime.setText(detail.getStarted_at());
            mTvStartTime.setTextColor(0xff000000);

            endFlag = detail.getEnd_flag();
            endMillis = DateUtils.parseToMillisWithPeriod(detail.getDate_end(), "yyyy-MM-dd", endFlag);
            endTime =  DateUtils.formatTime(endMillis, "yyyy-MM-dd HH:mm");
            mTvEndTime.setText(detail.getEnded_at());
            mTvEndTime.setTextColor(0xff000000);
            reasonEdit.setText(detail.getReason());

            // Recomputes the length from the restored ends and flags, so the label and duration
            // follow the record's dates.
            calculateDuration();
        }
    }
}
