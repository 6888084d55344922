/*
 * Shows attendance for a single day picked on a month calendar. The chosen day lives in
 * selectedDate, and every change goes through updateSelectedDate before loadData requests that
 * day. showData turns the parsed DayAttendance into clock-in rows, colored status badges and the
 * state of the patch button. Calendar taps, the today button and both month arrows move the
 * selection, show a loading dialog and reload, and onFinish closes the dialog. The patch button
 * opens the attendance page with the day's first anomaly as select_type.
 */
package cn.fenletro.hrbp.feature.query;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.query.DayAttendance;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.query.widget.AttendancePlanPopup;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class QueryAttendanceDayFragment extends LsBaseSimpleFragment {

    // [Start] View Define
    @BindView(id = R.id.tv_title)
    private TextView mCalendarTitle;
    /**
     * Views marked click = true are the ones onClick dispatches on by id.
     */
    @BindView(click = true, id = R.id.btn_left)
    private ImageView mBtnLeft;
    @BindView(click = true, id = R.id.btn_right)
    private ImageView mBtnRight;
    @BindView(id = R.id.calendarView)
    private MaterialCalendarView mCvCalendarView;
    @BindView(id = R.id.tv_ontime_color)
    private TextView mTvOntimeColor;
    @BindView(id = R.id.tv_absent_color)
    private TextView mTvAbsentColor;
    @BindView(id = R.id.tv_absent_late_color)
    private TextView mTvAbsentLateColor;
    @BindView(id = R.id.tv_early_color)
    private TextView mTvEarlyColor;
    @BindView(id = R.id.tv_holiday_color)
    private TextView mTvHolidayColor;
    @BindView(id = R.id.tv_late_color)
    private TextView mTvLateColor;
    @BindView(id = R.id.tv_out_color)
    private TextView mTvOutColor;
    @BindView(id = R.id.tv_unsign_color)
    private TextView mTvUnsignColor;
    @BindView(id = R.id.tv_business_color)
    private TextView mTvBusinessColor;
    @BindView(id = R.id.iv_empty)
    private ImageView mIvEmpty;
    @BindView(id = R.id.ll_attendance)
    private LinearLayout mAttendance;
    @BindView(click = true, id = R.id.tv_schedule)
    private TextView mTvSchedule;
    @BindView(id = R.id.tv_patch)
    private TextView mTvPatch;
    @BindView(click = true, id = R.id.btn_patch)
    private TextView mBtnPatch;
    @BindView(click = true, id = R.id.tv_today)
    private TextView mBtnToday;

    // [End]

    private AttendancePlanPopup planPopup;
    /**
     * Set by resetToToday during initView; loadData, showData and onClick all dereference it, so
     * it must be set before any of them run.
     */
    private Date selectedDate;

    @Override
    protected Entity parseResponse(String rawResponse) throws HttpResponseResultException {
        return parseDayAttendance(rawResponse);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query_day;
    }

    @Override
    protected void initView(View view) {
        // Splits the screen width, less 40dp, into seven day columns. For example, on a 1080px
        // screen where 40dp is 120px, (1080 - 120) / 7 = 137.14, which truncates to 137px.
        int tileWidth = (int) ((DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 40)) / 7.0f);
        mCvCalendarView.setTileWidth(tileWidth);
        mCvCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget,
                              @NonNull CalendarDay date, boolean selected) {
                showLoadingDialog();
                // The callback's own date argument is ignored; the widget's current selection is
                // read instead.
                updateSelectedDate(mCvCalendarView.getSelectedDate());
                loadData();
            }
        });
        // Runs before super.initView, so selectedDate is already non-null when this method
        // returns.
        resetToToday();
        super.initView(view);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Only the day part of selectedDate is sent, so the time of day does not matter for the
        // request.
        params.put("date", DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd"));

        DataManage.request("/adapp_employee_dayad", true, null,
                params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        showNetworkError();
                    }

                    @Override
                    public void onFinish() {
                        // The dialog opened by the calendar listener and the buttons is dismissed
                        // only here, not in onSuccess or onFailure.
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    protected DayAttendance parseDayAttendance(String rawData) throws HttpResponseResultException {
        return Parser.parseObject(new DayAttendance(), rawData);
    }

    /**
     * The state goes straight to emptyLayout. For state 2 it is then replaced by 4, the previous
     * day's rows are cleared, every badge is greyed and patching is disabled, so stale data from
     * an earlier day is not left on screen.
     */
    protected void onStateChanged(int state) {
        emptyLayout.setErrorType(state);
        if (state == 2) {
            emptyLayout.setErrorType(4);
            mAttendance.removeAllViews();
            setStatusColor(mTvOntimeColor, 0, "#91E6FD");
            setStatusColor(mTvLateColor, 0, "#FF7F00");
            setStatusColor(mTvEarlyColor, 0, "#FF7F00");
            setStatusColor(mTvUnsignColor, 0, "#FF7F00");
            setStatusColor(mTvAbsentLateColor, 0, "#FF0000");
            setStatusColor(mTvHolidayColor, 0, "#C39801");
            setStatusColor(mTvBusinessColor, 0, "#C39801");
            setStatusColor(mTvOutColor, 0, "#C39801");
            setStatusColor(mTvAbsentColor, 0, "#FF0000");
            mBtnPatch.setEnabled(false);
            mTvPatch.setTextColor(AppContext.getInstance().getResources().getColor(R.color.gray_text));
        }
    }

    @Override
    protected void showData() {
        // Clears the rows of the previous load so that reloading does not stack duplicates.
        mAttendance.removeAllViews();
        int marginSize = DensityUtils.dip2px(activity, 10);

        boolean isEmpty = true;
        int cardSize = ((DayAttendance) entity).getCardList().size();
        List<DayAttendance.CardInfo> cardList = ((DayAttendance) entity).getCardList();
        for (int i = 0; i < cardSize; i++) {
            DayAttendance.CardInfo info = cardList.get(i);

            // Each card becomes a horizontal row. The grey name has width 0 with weight 1, so it
            // takes the leftover space and pushes the black time text to the right edge.
            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(activity);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.parseColor("#838383"));
            textView.setText(info.getList_name());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);
            container.addView(textView, params);

            TextView textView1 = new TextView(activity);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView1.setTextColor(Color.BLACK);
            textView1.setText(info.getDated_at());
            container.addView(textView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // isEmpty only ever goes from true to false. If three cards arrive and only the second
            // has a time, it ends false. With zero cards it stays true, and the empty image is
            // shown.
            isEmpty = (!StringUtils.isEmpty(info.getDated_at())) ? false : isEmpty;

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get the 10dp top margin, so the first row sits flush with
            // the container.
            if (i > 0) {
                params1.setMargins(0, marginSize, 0, 0);
            }
            mAttendance.addView(container, params1);

        }
        mIvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        DayAttendance attendance = (DayAttendance) entity;
        // Each badge gets its color only when its count is above 0; otherwise setStatusColor greys
        // it.
        setStatusColor(mTvOntimeColor, attendance.getIs_on_time(), "#91E6FD");
        setStatusColor(mTvLateColor, attendance.getIs_late(), "#FF7F00");
        setStatusColor(mTvEarlyColor, attendance.getIs_early(), "#FF7F00");
        setStatusColor(mTvUnsignColor, attendance.getIs_un_sign(), "#FF7F00");
        setStatusColor(mTvAbsentLateColor, attendance.getIs_absent_late(), "#FF0000");
        setStatusColor(mTvHolidayColor, attendance.getIs_holiday(), "#C39801");
        setStatusColor(mTvBusinessColor, attendance.getIs_business(), "#C39801");
        setStatusColor(mTvOutColor, attendance.getIs_out(), "#C39801");
        setStatusColor(mTvAbsentColor, attendance.getIs_absent(), "#FF0000");

        // Patching is only offered for days older than 24 hours that have an anomaly
        boolean isEnablePatch = selectedDate.getTime() < System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // Only late, early, unsigned, absent-late and absent count as anomalies; on-time, holiday,
        // business and out never enable patching. A day selected 30 hours ago with a late count of
        // 1 enables the button, while the same day at 10 hours does not.
        isEnablePatch = isEnablePatch && (attendance.getIs_late() > 0 || attendance.getIs_early() > 0 || attendance
                .getIs_un_sign() > 0 || attendance.getIs_absent_late() > 0 || attendance.getIs_absent() > 0);
        mBtnPatch.setEnabled(isEnablePatch);
        // The label's color follows the button's enabled state so the two stay in step.
        mTvPatch.setTextColor(isEnablePatch
                ? AppContext.getInstance().getResources().getColor(R.color.main_color)
                : AppContext.getInstance().getResources().getColor(R.color.gray_text));
    }

    /**
     * The cast requires each badge's background to be a GradientDrawable; any other background
     * type throws a ClassCastException here.
     */
    private void setStatusColor(TextView v, int condition, String color) {
        GradientDrawable sd = (GradientDrawable) v.getBackground();
        sd.setColor(condition > 0 ? Color.parseColor(color) : Color.parseColor("#E9E9E9"));
    }

    /**
     * Moves both the shown month and the selection to now and updates selectedDate, but loads
     * nothing itself; callers follow it with loadData when needed.
     */
    private void resetToToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        mCvCalendarView.setCurrentDate(calendar);
        mCvCalendarView.setSelectedDate(calendar);
        updateSelectedDate(CalendarDay.from(calendar));
    }

    /**
     * Offsets from selectedDate rather than from the displayed month, keeping the day of month.
     * Calendar.add clamps it: day 31 moved into a 30-day month becomes day 30.
     */
    private void shiftMonth(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.add(Calendar.MONTH, offset);
        mCvCalendarView.setCurrentDate(calendar);
        mCvCalendarView.setSelectedDate(calendar);
        updateSelectedDate(CalendarDay.from(calendar));
    }

    /**
     * Keeps selectedDate and the title in step. Every path that changes the selection goes through
     * here before loadData reads the date.
     */
    private void updateSelectedDate(CalendarDay calendarDay) {
        selectedDate = calendarDay.getDate();
        mCalendarTitle.setText(DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd EEEE"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTvSchedule.getId()) {
            // Created lazily on the first tap and reused afterwards.
            if (planPopup == null) {
                planPopup = new AttendancePlanPopup(activity);
            }
            planPopup.show(selectedDate);
        } else if (v.getId() == mBtnPatch.getId()) {
            DayAttendance attendance = (DayAttendance) entity;
            Map<String, Object> params = new HashMap<>();
            params.put("default_type", 5);
            params.put("date", DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd"));
            // Picks the first anomaly in the order late, early, unsigned, absent-late, absent. A
            // day with both a late and an absent count sends 1, and a day with none sends -1.
            params.put("select_type", attendance.getIs_late() > 0
                    ? 1 // 迟到
                    : attendance.getIs_early() > 0
                    ? 4 // 早退
                    : attendance.getIs_un_sign() > 0
                    ? 5 // 未签到
                    : attendance.getIs_absent_late() > 0
                    ? 3 // 旷工迟到
                    : attendance.getIs_absent() > 0
                    ? 6 // 旷工
                    : -1);
            LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_HOME);
        } else if (v.getId() == mBtnToday.getId()) {
            // The selection is reset before loadData so that the request uses the new date; the
            // same order applies to both month arrows below.
            resetToToday();
            showLoadingDialog();
            loadData();
        } else if (v.getId() == mBtnLeft.getId()) {
            shiftMonth(-1);
            showLoadingDialog();
            loadData();
        } else if (v.getId() == mBtnRight.getId()) {
            shiftMonth(1);
            showLoadingDialog();
            loadData();
        }
        // The base class's onClick runs after this dispatch for every click, including ids not
        // matched above.
        super.onClick(v);
    }
}
