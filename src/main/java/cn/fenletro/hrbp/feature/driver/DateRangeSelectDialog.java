/*
 * Shows a bottom-anchored dialog where the user picks a month, week or day, or a month, quarter or
 * year, and returns the choice as JSON. showDialog parses the caller's JSON into params and
 * dialogType before the dialog is shown. onCreateView then builds the pickers and calendars and
 * chooses one of two tab sets from dialogType. It seeds every period with today's date and, when
 * params carries a type, reopens that period with the given range. Picker, calendar and tab
 * listeners write the selected* fields and currentPage and refresh rangeText through
 * updateRangeText, and onClick turns them into result JSON in the same formats applyInitialRange
 * parses back.
 */
package cn.fenletro.hrbp.feature.driver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.apply.widget.dialog.DialogPageAdapter;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarListView;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarStickyAdapter;
import cn.fenletro.hrbp.widget.pickview.LoopListener;
import cn.fenletro.hrbp.widget.pickview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 选择日期弹窗
 */

public class DateRangeSelectDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the confirmed choice: dialog_type plus, for the active tab, type with date_range
     * or, for weeks, date_start and date_end.
     */
    public interface OnSelectedListener {

        void onSelected(JSONObject params);
    }

    /**
     * Values of the dialog_type key: 0 gives the month, week and day tabs, 1 the month, quarter
     * and year tabs; a missing key reads as 0 through optInt.
     */
    public static final int TYPE_DAY_WEEK = 0;
    public static final int TYPE_QUARTER_YEAR = 1;

    /**
     * Values of the type key, used in the result JSON and to pick the branch in applyInitialRange
     * and updateRangeText.
     */
    public static final String PERIOD_MONTH = "month";    //月
    public static final String PERIOD_QUARTER = "quarter";  //季度
    public static final String PERIOD_YEAR = "year";     // 年
    public static final String PERIOD_WEEK = "week";     //周
    public static final String PERIOD_DAY = "day";   // 日

    private View rootView;
    private TextView rangeText;  // 区间
    private TextView confirmButton;
    /**
     * Caller's JSON from showDialog; stays an empty object when no text or unparseable text was
     * given, so every opt lookup then returns its default.
     */
    private JSONObject params = new JSONObject();

    private ViewGroup monthLayout; // 月布局
    private ViewGroup quarterLayout; // 季度布局

    private CalendarListView weekCalendar; //周视图
    private CalendarListView dayCalendar; //日视图
    /**
     * Index of the selected tab, 0 to 2; its meaning depends on dialogType, so onClick reads both
     * to know which period is confirmed.
     */
    private int currentPage;

    private int dialogType; //对话框种类

    private OnSelectedListener selectedListener; //选择监听

    /**
     * Labels of the form yyyy年; handlers take the first four characters as the year string.
     */
    private ArrayList<String> yearOptions; // 年下拉数据

    private LoopView monthYearPicker; // 月份上年份滑动选择器
    private LoopView monthPicker; // 月滑动选择器
    /**
     * Month is kept as zero-padded two-digit text, so the month result reads yyyy-MM.
     */
    private String selectedYear; // 选中的年
    private String selectedMonth; // 选中的月

    private LoopView quarterYearPicker; // 季度上年份滑动选择器
    private LoopView quarterPicker; // 季度滑动选择器
    private String selectedQuarterYear; //选中的季度年
    /**
     * Holds 1 to 4 as text, one more than the quarter picker index.
     */
    private String selectedQuarter; //选中的季度

    private LoopView yearPicker; //年滑动选择器
    private String selectedYearValue; //选中的年份

    private PagerSlidingTabStrip tabStrip;
    private HackyViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the app dialog style before the view is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_date_range_select, container, false);
        rangeText = rootView.findViewById(R.id.tv_range);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        tabStrip = rootView.findViewById(R.id.tab_strip);
        viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.setLocked(true);

        // Three untitled pages are set first; the switch below replaces the adapter with titled
        // ones, and for any dialogType other than 0 or 1 these untitled pages remain.
        viewPager.setAdapter(new DialogPageAdapter(getChildFragmentManager(), new String[]{"", "", ""}));
        tabStrip.setViewPager(viewPager);

        yearOptions = new ArrayList<>();
        // 100 entries, so picker index i stands for year 2015 + i.
        for (int i = 2015; i < 2115; i++) {
            yearOptions.add(i + "年");
        }

        monthLayout = rootView.findViewById(R.id.ll_month);
        monthYearPicker = rootView.findViewById(R.id.picker_month_left);
        setupPicker(monthYearPicker, Gravity.RIGHT, yearOptions, new LoopListener() {

            @Override
            public void onItemSelected(int i) {
                // The picker index maps back to its label, whose first four characters are the
                // year digits.
                selectedYear = yearOptions.get(i).substring(0, 4);
                updateRangeText(PERIOD_MONTH, null);
            }
        });
        monthPicker = rootView.findViewById(R.id.picker_month_right);
        setupPicker(monthPicker, Gravity.LEFT, new ArrayList<String>() {
            {
                add("1月");
                add("2月");
                add("3月");
                add("4月");
                add("5月");
                add("6月");
                add("7月");
                add("8月");
                add("9月");
                add("10月");
                add("11月");
                add("12月");
            }
        }, new LoopListener() {

            @Override
            public void onItemSelected(int i) {
                // The picker index is zero-based, so index 0 becomes "01".
                selectedMonth = DateUtils.toTwoDigits(i + 1);
                updateRangeText(PERIOD_MONTH, null);
            }
        });

        quarterLayout = rootView.findViewById(R.id.ll_quarter);
        quarterYearPicker = rootView.findViewById(R.id.picker_quarter_left);
        setupPicker(quarterYearPicker, Gravity.RIGHT, yearOptions, new LoopListener() {

            @Override
            public void onItemSelected(int i) {
                selectedQuarterYear = yearOptions.get(i).substring(0, 4);
                updateRangeText(PERIOD_QUARTER, null);
            }
        });
        quarterPicker = rootView.findViewById(R.id.picker_quarter_right);
        setupPicker(quarterPicker, Gravity.LEFT, new ArrayList<String>() {
            {
                add("第一季度");
                add("第二季度");
                add("第三季度");
                add("第四季度");
            }
        }, new LoopListener() {

            @Override
            public void onItemSelected(int i) {
                // Index 0 to 3 becomes quarter "1" to "4".
                selectedQuarter = String.valueOf(i + 1);
                updateRangeText(PERIOD_QUARTER, null);
            }
        });

        yearPicker = rootView.findViewById(R.id.picker_year);
        setupPicker(yearPicker, Gravity.CENTER, yearOptions, new LoopListener() {

            @Override
            public void onItemSelected(int i) {
                selectedYearValue = yearOptions.get(i).substring(0, 4);
                updateRangeText(PERIOD_YEAR, null);
            }
        });

        weekCalendar = rootView.findViewById(R.id.calendar_week);
        weekCalendar.setWeekVisible(true);
        weekCalendar.setIsWeek(true);
        // The week calendar only reports the tapped day; the week containing it is worked out in
        // updateRangeText and onClick.
        weekCalendar.setOnDayClickListener(new CalendarStickyAdapter.OnDayClickListener() {

            @Override
            public boolean onDayClick(BaseDayData item) {
                updateRangeText(PERIOD_WEEK, item);
                return true;
            }
        });

        dayCalendar = rootView.findViewById(R.id.calendar_day);
        dayCalendar.setWeekVisible(true);
        dayCalendar.setOnDayClickListener(new CalendarStickyAdapter.OnDayClickListener() {

            @Override
            public boolean onDayClick(BaseDayData item) {
                updateRangeText(PERIOD_DAY, item);
                return true;
            }
        });

        // Chooses the tab titles and which layout each tab reveals; both listeners store
        // currentPage first, so onClick reads the tab last selected.
        switch (dialogType) {
            case TYPE_DAY_WEEK:
                // 月 周 日
                viewPager.setAdapter(new DialogPageAdapter(getChildFragmentManager(), new String[]{"月", "周", "日"}));
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                        // Only the view matching the selected position is visible; the other two
                        // are GONE.
                        monthLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                        weekCalendar.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                        dayCalendar.setVisibility(position == 2 ? View.VISIBLE : View.GONE);

                        switch (position) {
                            case 0:
                                // Month text comes from the stored fields, while week and day
                                // re-read the calendar's selection, which may be null;
                                // updateRangeText then leaves the text unchanged.
                                updateRangeText(PERIOD_MONTH, null);
                                break;

                            case 1:
                                updateRangeText(PERIOD_WEEK, weekCalendar.getSelectDay());
                                break;

                            case 2:
                                updateRangeText(PERIOD_DAY, dayCalendar.getSelectDay());
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                tabStrip.setViewPager(viewPager);

                // Seeds each period with today's date; month goes last so the first rangeText
                // matches tab 0. The week call still reads date_start from params, so a passed
                // week start applies even here.
                applyInitialRange(PERIOD_DAY, "");
                applyInitialRange(PERIOD_WEEK, "");
                applyInitialRange(PERIOD_MONTH, "");
                break;

            case TYPE_QUARTER_YEAR:
                // 月、季、年
                viewPager.setAdapter(new DialogPageAdapter(getChildFragmentManager(), new String[]{"月", "季", "年"}));
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                        monthLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                        quarterLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                        yearPicker.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                        switch (position) {
                            case 0:
                                updateRangeText(PERIOD_MONTH, null);
                                break;

                            case 1:
                                updateRangeText(PERIOD_QUARTER, null);
                                break;

                            case 2:
                                updateRangeText(PERIOD_YEAR, null);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                tabStrip.setViewPager(viewPager);

                // Same seeding for the month/quarter/year layout, again ending with month so the
                // text matches tab 0.
                applyInitialRange(PERIOD_YEAR, "");
                applyInitialRange(PERIOD_QUARTER, "");
                applyInitialRange(PERIOD_MONTH, "");
                break;
        }

        // Reopens the period the caller passed, for example JSON from an earlier onSelected; it
        // runs after the defaults, so only that period is overwritten and its tab selected.
        String periodType = params.optString("type");
        String dateRange = params.optString("date_range");
        if (!TextUtils.isEmpty(periodType)) {
            applyInitialRange(periodType, dateRange);
        }

        // Transparent background, no decor padding, full width and pinned to the bottom of the
        // screen.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return rootView;
    }

    // 设置选择器
    private void setupPicker(LoopView picker, int position, ArrayList<String> options, LoopListener listener) {
        // Styles a LoopView and attaches its labels and listener; every picker starts at index 0
        // until applyInitialRange moves it.
        picker.setTextSize(18);
        int blue = 0xFF0A8CE6;
        int gray2 = 0xFF999999;
        picker.setColors(blue, gray2, 0);
        int size = options.size();
        // At most nine rows are shown: the four-quarter list shows four, the year list nine.
        picker.setVisibleItems(size >= 9 ? 9 : size, 2.5f);
        picker.setDrawGravity(position);
        picker.setArrayList(options);
        // 设置初始位置
        picker.setInitPosition(0);
        // 设置监听
        picker.setListener(listener);
    }

    // 默认参数对应值
    private void applyInitialRange(String periodType, String dateRange) {
        // Starts from the current date; when dateRange is non-empty it replaces that date with the
        // parsed range, moves the pager to the period's tab and shows its layout, then stores the
        // selection, positions pickers or calendar and refreshes rangeText.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching both the month picker index and the quarter
        // arithmetic below.
        int earchMonth = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (periodType) {
            case PERIOD_MONTH: // 月份
                if (!TextUtils.isEmpty(dateRange)) {
                    currentPage = 0;
                    viewPager.setCurrentItem(currentPage);
                    monthLayout.setVisibility(View.VISIBLE);
                    // Month ranges use the yyyy-MM form that onClick writes.
                    calendar.setTimeInMillis(DateUtils.parseToMillis(dateRange, "yyyy-MM"));
                    year = calendar.get(Calendar.YEAR);
                    earchMonth = calendar.get(Calendar.MONTH);
                }
                selectedYear = String.valueOf(year);
                // If the year lies outside 2015 to 2114 no picker position is set, while
                // selectedYear still holds the year.
                for (int i = 0; i < yearOptions.size(); i++) {
                    if (yearOptions.get(i).equals(selectedYear + "年")) {
                        monthYearPicker.setInitPosition(i);
                    }
                }

                // Month index 4, for instance, gives selectedMonth "05" and picker index 4.
                selectedMonth = DateUtils.toTwoDigits(earchMonth + 1);
                monthPicker.setInitPosition(earchMonth);

                updateRangeText(periodType, null);
                break;
            case PERIOD_QUARTER: //季度
                if (!TextUtils.isEmpty(dateRange)) {
                    currentPage = 1;
                    viewPager.setCurrentItem(currentPage);
                    monthLayout.setVisibility(View.GONE);
                    quarterLayout.setVisibility(View.VISIBLE);
                    // Only the first four characters are parsed as the year; the character at
                    // index 6 is the quarter digit n in the yyyy-Qn form onClick writes.
                    calendar.setTimeInMillis(DateUtils.parseToMillis(dateRange.length() > 4 ? dateRange.substring(0, 4) : "", "yyyy"));
                    year = calendar.get(Calendar.YEAR);
                    if (dateRange.length() > 6) {
                        // The number n that StringUtils.a yields for that character becomes the
                        // quarter's first month index, e.g. n = 3 gives (3 - 1) * 3 = 6.
                        earchMonth = (StringUtils.a(Character.valueOf(dateRange.charAt(6))) - 1) * 3;
                    }
                }
                selectedQuarterYear = String.valueOf(year);
                for (int i = 0; i < yearOptions.size(); i++) {
                    if (yearOptions.get(i).equals(selectedQuarterYear + "年")) {
                        quarterYearPicker.setInitPosition(i);
                    }
                }

                // Integer division maps month indexes 0-2 to quarter 0, 3-5 to 1, and so on; month
                // index 7 gives quarter index 2 and selectedQuarter "3".
                int quarter = earchMonth / 3;
                selectedQuarter = String.valueOf(quarter + 1);
                quarterPicker.setInitPosition(quarter);

                updateRangeText(periodType, null);
                break;
            case PERIOD_YEAR: //年份
                if (!TextUtils.isEmpty(dateRange)) {
                    currentPage = 2;
                    viewPager.setCurrentItem(currentPage);
                    monthLayout.setVisibility(View.GONE);
                    yearPicker.setVisibility(View.VISIBLE);
                    // Year ranges are the bare yyyy that onClick writes.
                    calendar.setTimeInMillis(DateUtils.parseToMillis(dateRange, "yyyy"));
                    year = calendar.get(Calendar.YEAR);
                }
                selectedYearValue = String.valueOf(year);
                for (int i = 0; i < yearOptions.size(); i++) {
                    if (yearOptions.get(i).equals(selectedYearValue + "年")) {
                        yearPicker.setInitPosition(i);
                    }
                }

                updateRangeText(periodType, null);
                break;
            case PERIOD_WEEK: //周
                // This branch ignores dateRange and reads date_start from params, matching the
                // date_start and date_end pair onClick writes for weeks.
                String dateStart = params.optString("date_start");
                if (!TextUtils.isEmpty(dateStart)) {
                    // Tab 1 is the week tab only in the month/week/day layout.
                    currentPage = 1;
                    viewPager.setCurrentItem(currentPage);
                    monthLayout.setVisibility(View.GONE);
                    weekCalendar.setVisibility(View.VISIBLE);
                    calendar.setTimeInMillis(DateUtils.parseToMillis(dateStart, "yyyy-MM-dd"));
                    year = calendar.get(Calendar.YEAR);
                    earchMonth = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                // The selection is a BaseDayData built from yyyy-MM-dd text with the month index
                // plus one; updateRangeText derives the whole week from this one day.
                BaseDayData data = new BaseDayData(year + "-" + DateUtils.toTwoDigits(earchMonth + 1) + "-" + DateUtils.toTwoDigits(day), "班");
                weekCalendar.setSelectDay(data);
                updateRangeText(periodType, data);
                break;
            case PERIOD_DAY: //日
                if (!TextUtils.isEmpty(dateRange)) {
                    // Tab 2 is the day tab in the month/week/day layout.
                    currentPage = 2;
                    viewPager.setCurrentItem(currentPage);
                    monthLayout.setVisibility(View.GONE);
                    dayCalendar.setVisibility(View.VISIBLE);
                    calendar.setTimeInMillis(DateUtils.parseToMillis(dateRange, "yyyy-MM-dd"));
                    year = calendar.get(Calendar.YEAR);
                    earchMonth = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                BaseDayData dayData = new BaseDayData(year + "-" + DateUtils.toTwoDigits(earchMonth + 1) + "-" + DateUtils.toTwoDigits(day), "班");
                dayCalendar.setSelectDay(dayData);
                updateRangeText(periodType, dayData);
                break;
        }
    }

    // 更新默认区间
    private void updateRangeText(String periodType, BaseDayData item) {
        // Writes the label for one period from the stored fields or the tapped day; a null item
        // for week or day leaves the old text in place.
        switch (periodType) {
            case PERIOD_MONTH: //月
                rangeText.setText(selectedYear + "-" + selectedMonth);
                break;
            case PERIOD_QUARTER: //季度
                rangeText.setText(selectedQuarterYear + "年" + "第" + selectedQuarter + "季度");
                break;
            case PERIOD_YEAR: //年
                rangeText.setText(selectedYearValue + "年");
                break;
            case PERIOD_WEEK: //周
                if (item != null) {
                    // BaseDayData months are zero-based, so one is added before padding;
                    // getWeekRange returns the week as comma-separated start and end.
                    String dateRange = DateUtils.getWeekRange(DateUtils.parseToMillis(item.getYear() + "-" + DateUtils.toTwoDigits(item.getMonth() + 1) + "-" + DateUtils.toTwoDigits(item.getDayOfMonth()), "yyyy-MM-dd"));
                    if (!TextUtils.isEmpty(dateRange)) {
                        String[] strings = dateRange.split(",");
                        String start = "";
                        String end = "";
                        // A missing half becomes an empty string instead of an index error.
                        if (strings.length > 0) {
                            start = strings[0];
                        }
                        if (strings.length > 1) {
                            end = strings[1];
                        }
                        rangeText.setText(DateUtils.formatDateRange(start, end));
                    }
                }
                break;
            case PERIOD_DAY: //日
                if (item != null) {
                    rangeText.setText(item.getYear() + "-" + DateUtils.toTwoDigits(item.getMonth() + 1) + "-" + DateUtils.toTwoDigits(item.getDayOfMonth()));
                }
                break;
        }
    }

    public void showDialog(FragmentManager manager, String params, OnSelectedListener selectedListener) {
        // Must run before the dialog builds its view, since onCreateView reads params and
        // dialogType. Invalid JSON is only logged, leaving empty params and dialog type 0.
        if (!TextUtils.isEmpty(params)) {
            try {
                this.params = new JSONObject(params);
                this.dialogType = this.params.optInt("dialog_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.selectedListener = selectedListener;
        show(manager, "");
    }

    @Override
    public void onClick(View v) {
        // Confirm builds the result from currentPage and the stored selection for the dialog type,
        // then dismisses, even when no listener is set.
        if (v.getId() == confirmButton.getId()) {
            //确定选择
            if (selectedListener != null) {
                JSONObject json = new JSONObject();

                try {
                    json.put("dialog_type", dialogType);

                    switch (dialogType) {
                        case TYPE_DAY_WEEK:
                            switch (currentPage) {
                                case 0:
                                    json.put("type", PERIOD_MONTH);
                                    json.put("date_range", selectedYear + "-" + selectedMonth);
                                    break;

                                case 1:
                                    json.put("type", PERIOD_WEEK);
                                    BaseDayData dayData = weekCalendar.getSelectDay();
                                    if (dayData != null) {
                                        // The selected day is expanded to its week; start and end
                                        // go into separate keys, and neither is added when no day
                                        // is selected.
                                        String dateRange = DateUtils.getWeekRange(DateUtils.parseToMillis(dayData.getYear() + "-" + DateUtils.toTwoDigits(dayData.getMonth() + 1) + "-" + DateUtils.toTwoDigits(dayData.getDayOfMonth()), "yyyy-MM-dd"));
                                        if (!TextUtils.isEmpty(dateRange)) {
                                            String[] strings = dateRange.split(",");
                                            json.put("date_start", strings.length > 0 ? strings[0] : "");
                                            json.put("date_end", strings.length > 1 ? strings[1] : "");
                                        }
                                    }
                                    break;

                                case 2:
                                    json.put("type", PERIOD_DAY);
                                    BaseDayData dayData1 = dayCalendar.getSelectDay();
                                    if (dayData1 != null) {
                                        json.put("date_range", dayData1.getYear() + "-" + DateUtils.toTwoDigits(dayData1.getMonth() + 1) + "-" + DateUtils.toTwoDigits(dayData1.getDayOfMonth()));
                                    }
                                    break;
                            }
                            break;

                        case TYPE_QUARTER_YEAR:
                            switch (currentPage) {
                                case 0:
                                    json.put("type", PERIOD_MONTH);
                                    json.put("date_range", selectedYear + "-" + selectedMonth);
                                    break;

                                case 1:
                                    json.put("type", PERIOD_QUARTER);
                                    // Quarter is written as yyyy-Qn, the form applyInitialRange
                                    // reads back by character position.
                                    json.put("date_range", selectedQuarterYear + "-Q" + selectedQuarter);
                                    break;

                                case 2:
                                    json.put("type", PERIOD_YEAR);
                                    json.put("date_range", selectedYearValue);
                                    break;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // A failed put is only logged; the listener still receives whatever keys were
                    // added before it.
                    e.printStackTrace();
                }

                selectedListener.onSelected(json);
            }
            dismiss();
        }
    }
}
