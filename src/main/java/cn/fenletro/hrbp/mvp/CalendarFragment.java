/*
 * Shows a scrollable month-by-month calendar that starts at a given date and returns the day the
 * user picks. startCalendar packs the start date, preselected day and month count under the key
 * constants, and initData reads those keys back from the activity intent. initView builds one day
 * list per month from the 1st of the start month onward and hands the months to CalendarListView.
 * Tapping a day on or after the start date sets result 1019, with that day under selectKey, and
 * closes the page.
 */
package cn.fenletro.hrbp.mvp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;
import cn.fenletro.hrbp.widget.calendarlistview.BaseMonthData;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarListView;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarStickyAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class CalendarFragment extends LsBaseFragment {

    public static final String dateKey = "date";
    public static final String selectKey = "select";
    public static final String lengthKey = "length";

    private String date;
    private String select;
    private int monthCount;

    @BindView(id = R.id.calendar_view)
    private CalendarListView mCalendarView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    /**
     * Opens this page for a result with request code 119; date and select are expected as
     * yyyy-MM-dd text, and length is the number of months to show.
     */
    public static void startCalendar(Fragment fragment, String date, String select, int length) {
        Map<String, Object> map = new HashMap<>();
        map.put(dateKey, date);
        map.put(selectKey, select);
        map.put(lengthKey, length);
        LsSimpleBackActivity.startForResult(fragment, map, SimpleBackPage.MEETING_CALENDAR, 119);
    }

    @Override
    protected void initData() {
        date = getActivityIntent().getStringExtra(dateKey);
        select = getActivityIntent().getStringExtra(selectKey);
        // Without a length extra, 12 months are shown.
        monthCount = getActivityIntent().getIntExtra(lengthKey, 12);
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Calendar cal = Calendar.getInstance();
        // Setting day 1 and then stepping back one day puts the calendar on the last day of the
        // previous month, so the first add in the loop lands on the 1st of the start month. Days
        // before the start date are still generated and are only blocked when tapped.
        cal.setTimeInMillis(DateUtils.parseToMillis(date, "yyyy-MM-dd"));
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        ArrayList<BaseMonthData> monthDatas = new ArrayList<>();
        ArrayList<BaseDayData> dayDatas = new ArrayList<>();
        // At most 366 days are generated. The loop also stops once monthCount drops below zero, so
        // with length 12 the start of a 13th month ends it.
        for (int i = 0; i < 366; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) {// 切换到下月
                // The 1st of the start month also passes here, so the count drops once per month
                // shown. For example, a start of 2024-03-15 with length 12 yields March 2024
                // through February 2025.
                monthCount--;
                if (monthCount < 0) {
                    break;
                }
                dayDatas = new ArrayList<>();
            }
            BaseDayData baseDayData = new BaseDayData(DateUtils.formatTime(cal.getTimeInMillis(),
                    "yyyy-MM-dd"), "");
            baseDayData.parseDate();
            dayDatas.add(baseDayData);
            // A month's list is added to monthDatas only on its last day. A month cut off by the
            // 366-day cap is never added. February closes on day 28 whatever the year.
            switch (cal.get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                case Calendar.MARCH:
                case Calendar.MAY:
                case Calendar.JULY:
                case Calendar.AUGUST:
                case Calendar.OCTOBER:
                case Calendar.DECEMBER:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 31) {
                        BaseMonthData baseMonthData = new BaseMonthData();
                        baseMonthData.setDays(dayDatas);
                        monthDatas.add(baseMonthData);
                    }
                    break;
                case Calendar.FEBRUARY:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 28) {
                        BaseMonthData baseMonthData = new BaseMonthData();
                        baseMonthData.setDays(dayDatas);
                        monthDatas.add(baseMonthData);
                    }
                    break;
                case Calendar.APRIL:
                case Calendar.JUNE:
                case Calendar.SEPTEMBER:
                case Calendar.NOVEMBER:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 30) {
                        BaseMonthData baseMonthData = new BaseMonthData();
                        baseMonthData.setDays(dayDatas);
                        monthDatas.add(baseMonthData);
                    }
                    break;
            }
        }
        // The preselected day is wrapped as a BaseDayData so the view can mark it.
        mCalendarView.setData(monthDatas, new BaseDayData(select, ""));
        mCalendarView.setOnDayClickListener(new CalendarStickyAdapter.OnDayClickListener() {
            @Override
            public boolean onDayClick(BaseDayData baseDayData) {
                // Days earlier than the start date are refused; returning false leaves the page
                // open.
                if (baseDayData.getTimeMillis() < DateUtils.parseToMillis(date,
                        "yyyy-MM-dd")) {
                    return false;
                }
                Intent intent = new Intent();
                intent.putExtra(selectKey, baseDayData.getDateText());
                activity.setResult(1019, intent);
                goBack();
                return true;
            }
        });
    }
}
