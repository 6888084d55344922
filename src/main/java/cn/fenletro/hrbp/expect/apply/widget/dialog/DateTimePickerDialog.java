/*
 * Runs a bottom-anchored picker that combines a calendar list for the day with WheelTime wheels
 * for the time, reports one choice to an OnSelectedListener and then dismisses. Every show
 * overload ends in show(manager, tag, mode, millis, listener), which stores mode, start time and
 * listener before DialogFragment.show, so onCreateView and refreshPickers can read them when the
 * view is built. refreshPickers seeds both pickers and rebuilds the tab titles for the mode. Tab
 * changes toggle the calendar and, in range mode, save times through switchRangePage. The confirm
 * button turns the pickers' state into text in onClick, or in confirmRange for the range
 * overloads.
 */
package cn.fenletro.hrbp.expect.apply.widget.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import cn.fenletro.hrbp.expect.apply.widget.pickerview.lib.WheelView;
import cn.fenletro.hrbp.expect.apply.widget.pickerview.view.WheelTime;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;
import cn.fenletro.hrbp.widget.PagerSlidingTabStrip;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarListView;

import java.util.Calendar;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * Bottom-sheet dialog with a calendar page and an hour/minute wheel page. The mode decides which
 * tabs exist and what text the listener receives. mode and initialMillis must be set through
 * show() before the view is created. The overloads taking a start and an end time pick a date and
 * a time range instead (see the eight-argument show).
 */
public class DateTimePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The switch in refreshPickers and both switches in onClick put default first, so any other
     * mode value is handled like MODE_DATE_TIME.
     */
    public static final int MODE_DATE_TIME = 0;
    public static final int MODE_DATE_TIME_AMPM = 1;
    public static final int MODE_DATE = 2;
    public static final int MODE_TIME = 3;
    public static final int MODE_TIME_AMPM = 4;
    /**
     * A day on the calendar with its whole week marked; the listener gets the week as display text.
     */
    public static final int MODE_WEEK = 15;

    private int mode;
    /**
     * Zero or negative means "now"; refreshPickers then also clears selectedDay, so the calendar
     * starts on today.
     */
    private long initialMillis;
    private TextView confirmButton;
    private HackyViewPager viewPager;
    private CalendarListView calendarView;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Filled from the calendar on each confirm. When initialMillis is positive and this is still
     * set, refreshPickers preselects it instead of the day of initialMillis, so a reused instance
     * reopens on the last confirmed day.
     */
    private BaseDayData selectedDay;
    /**
     * Raw wheel text read on confirm; onClick parses the hour and minute out of it.
     */
    private String selectedText;
    private View rootView;
    private WheelTime wheelTime;
    private OnSelectedListener selectedListener;
    /**
     * Set by the range overloads: tabs for the date, the start time and the end time.
     */
    private boolean timeRange;
    /**
     * Expected as "HH:mm". A value of any other length, empty included, is never parsed and leaves
     * the wheel where it is.
     */
    private String rangeStart = "";
    private String rangeEnd = "";
    /**
     * The range tab whose time the wheel shows (1 start, 2 end), 0 on the date tab.
     */
    private int rangePage;
    /**
     * Only the range overload changes it, and only to a positive value; it reaches the wheel once,
     * in onCreateView.
     */
    private int minuteStep = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment needs the style before the dialog is created, so it is set here in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_approval_picker, container, false);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        viewPager = (HackyViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setLocked(true);
        // A placeholder two-tab adapter lets the strip bind now; refreshPickers replaces it with
        // the real titles.
        viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{"", ""}));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the date tab in the modes that have one, so the calendar is shown only
                // there.
                calendarView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                if (timeRange) {
                    switchRangePage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // calendar
        calendarView = (CalendarListView) rootView.findViewById(R.id.calendar_view);
        calendarView.setWeekVisible(true);
        // timer
        wheelTime = new WheelTime(rootView,
                new boolean[]{false, false, false, true, true, false}, Gravity.CENTER, 22);
        wheelTime.setLunarCalendar(false);
        // refreshPickers uses both calendarView and wheelTime, so it runs only after both exist.
        refreshPickers();
        wheelTime.setLabels("", "", "", "", "", "");
        wheelTime.setTextXOffset(0, 0, 0, 0, 0, 0);
        // 17 is Gravity.CENTER; 5 (RIGHT) and 3 (LEFT) push the hour and minute wheels toward each
        // other.
        wheelTime.setGravities(17, 17, 17, 5, 3, 17);
        // The middle step is minuteStep, which is 5 unless the range overload supplied another
        // positive value.
        wheelTime.setSteps(1, minuteStep, 1);
        wheelTime.setCyclic(true);
        wheelTime.setDividerColor(0);
        wheelTime.setDividerType(WheelView.DividerType.NONE);
        wheelTime.setLineSpacingMultiplier(1.8f);
        wheelTime.setTextColorOut(Color.parseColor("#999999"));
        wheelTime.setTextColorCenter(Color.parseColor("#333333"));
        wheelTime.setCenterLabel(Boolean.valueOf(false));
        // The window gets a transparent background and no padding, and is pinned to the bottom at
        // full screen width and content height.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return rootView;
    }

    /**
     * Seeds the calendar and the wheel from initialMillis or the current time, then rebuilds the
     * pager tabs so their titles show the starting values.
     */
    private void refreshPickers() {
        Calendar calendar = Calendar.getInstance();
        if (initialMillis > 0) {
            calendar.setTimeInMillis(initialMillis);
        } else {
            // There is no start time, so any remembered day is dropped and the calendar uses
            // today.
            selectedDay = null;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Calendar months are zero-based, hence month + 1: month index 2 with day 5 ends in
        // "-03-05".
        calendarView.setSelectDay(selectedDay == null ?
                new BaseDayData(year + "-" + formatTwoDigits(month + 1) + "-" + formatTwoDigits(day), "班") : selectedDay);
        wheelTime.setTime(year, month, day, hour, minute, second);
        if (mode == MODE_TIME_AMPM || mode == MODE_DATE_TIME_AMPM) {
            // The AM/PM wheel index is 0 before noon and 1 from 12:00 on.
            wheelTime.setAmPm(hour < 12 ? 0 : 1);
        }
        String date = year + "年" + formatTwoDigits(month + 1) + "月" + formatTwoDigits(day) + "日";
        String time;
        if (mode == MODE_TIME_AMPM || mode == MODE_DATE_TIME_AMPM) {
            time = hour < 12 ? "上午" : "下午";
        } else {
            // The title rounds down to a multiple of 5 whatever minuteStep is: 9:37 gives "09:35".
            time = formatTwoDigits(hour) + ":" + formatTwoDigits(minute / 5 * 5);
        }
        calendarView.setIsWeek(mode == MODE_WEEK);
        if (timeRange) {
            // The pager starts on the date tab, so the wheel belongs to no range tab yet. An empty
            // start or end gives an empty tab title.
            rangePage = 0;
            viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{date, rangeStart, rangeEnd}));
        } else switch (mode) {
            default:
            case MODE_DATE_TIME:
            case MODE_DATE_TIME_AMPM:
                viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{date, time}));
                break;
            case MODE_DATE:
            case MODE_WEEK:
                calendarView.setVisibility(View.VISIBLE);
                viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{date}));
                break;
            case MODE_TIME:
            case MODE_TIME_AMPM:
                calendarView.setVisibility(View.GONE);
                viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{time}));
                break;
        }
        // The strip is bound again because the adapter was replaced.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", while 12 stays "12".
     */
    public static String formatTwoDigits(int number) {
        return number < 10 ? ("0" + number) : String.valueOf(number);
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click does nothing and the dialog stays open.
        if (view.getId() == confirmButton.getId() && selectedListener != null) {
            if (timeRange) {
                confirmRange();
                return;
            }
            // Starts from the current time, not from initialMillis; a selected calendar day then
            // replaces only the date.
            Calendar calendar = Calendar.getInstance();
            selectedDay = calendarView.getSelectDay();
            if (selectedDay != null) {
                calendar.set(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDayOfMonth());
            }
            selectedText = wheelTime.getTime();
            // Empty wheel text keeps the current hour and minute.
            if (!TextUtils.isEmpty(selectedText)) {
                switch (mode) {
                    case MODE_TIME_AMPM:
                    case MODE_DATE_TIME_AMPM:
                        // In the AM/PM modes the wheel text is compared with the morning word: a
                        // match sets 00:00, and anything else sets 12:00.
                        calendar.set(Calendar.HOUR_OF_DAY, "上午".equals(selectedText) ? 0 : 12);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        break;
                    default:
                    // MODE_DATE, MODE_WEEK and MODE_TIME also land here through default. The text
                    // is cut at index 11, as after a ten-character date and a space, and split on
                    // ":". With "HH:mm:ss" after the date, the three parts set hour, minute and
                    // second.
                    case MODE_DATE_TIME:
                        String[] time = selectedText.substring(11).split(":");
                        if (time != null) {
                            if (time.length > 0) {
                                calendar.set(Calendar.HOUR_OF_DAY, StringUtils.a((Object) time[0]));
                            }
                            if (time.length > 1) {
                                calendar.set(Calendar.MINUTE, StringUtils.a((Object) time[1]));
                            }
                            if (time.length > 2) {
                                calendar.set(Calendar.SECOND, StringUtils.a((Object) time[2]));
                            }
                        }
                        break;
                }
            }
            int year = calendar.get(Calendar.YEAR);
            // The month is already plus one here, so the formats below use it directly.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Read after the parse, so it carries the picked date and time. Fields that were not
            // set, such as milliseconds, keep the current time's values.
            long millis = calendar.getTimeInMillis();
            String dateTime;
            String displayText;
            String amPmText = "";
            // displayText is passed as the listener's second argument and dateTime as its third,
            // the one named dateTime$24. In MODE_DATE_TIME_AMPM with the afternoon word, hour was
            // set to 12, so dateTime ends in " 12:00", displayText ends with the afternoon word
            // and amPmText is "pm".
            switch (mode) {
                default:
                case MODE_DATE_TIME:
                    dateTime = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day)
                            + " " + formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                    displayText = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day)
                            + " " + formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                    break;
                case MODE_DATE_TIME_AMPM:
                    dateTime = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day)
                            + " " + formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                    displayText = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day)
                            + " " + (hour < 12 ? "上午" : "下午");
                    amPmText = hour < 12 ? "am" : "pm";
                    break;
                case MODE_DATE:
                    dateTime = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day);
                    displayText = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day);
                    break;
                case MODE_WEEK:
                    // The week runs Monday to Sunday, e.g. "2024-03-04至2024-03-10".
                    dateTime = year + "-" + formatTwoDigits(month) + "-" + formatTwoDigits(day);
                    Calendar week = (Calendar) calendar.clone();
                    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (value + 5) % 7 counts the
                    // days since Monday: Wednesday 4 gives 2, Sunday 1 gives 6, Monday 2 gives 0.
                    // dateTime keeps the picked day; only displayText spans the week.
                    week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                    displayText = formatDate(week);
                    week.add(Calendar.DAY_OF_MONTH, 6);
                    displayText += "至" + formatDate(week);
                    break;
                case MODE_TIME:
                    dateTime = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                    displayText = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                    break;
                case MODE_TIME_AMPM:
                    dateTime = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
                    amPmText = hour < 12 ? "am" : "pm";
                    displayText = hour < 12 ? "上午" : "下午";
                    break;
            }
            selectedListener.onSelected(millis, displayText, dateTime, amPmText);
            dismiss();
        }
    }

    public void show(FragmentManager manager, int mode, long millis, OnSelectedListener listener) {
        show(manager, "", mode, millis, listener);
    }

    /**
     * Same as the four-argument show, as is show2; both use an empty tag.
     */
    public void showPicker(FragmentManager manager, int mode, long millis, OnSelectedListener listener) {
        show(manager, mode, millis, listener);
    }

    public void show2(FragmentManager manager, int mode, long millis, OnSelectedListener listener) {
        show(manager, mode, millis, listener);
    }

    /**
     * cancelable says whether back and a tap outside close the dialog.
     */
    public void show(FragmentManager manager, boolean cancelable, String tag, int mode, long millis, OnSelectedListener listener) {
        setCancelable(cancelable);
        show(manager, tag, mode, millis, listener);
    }

    /**
     * For a mode that picks a time, shows a date tab and a start and an end time tab instead,
     * starting at start and end ("HH:mm"; empty starts at millis), with minutes in steps of
     * minuteStep. The listener then gets the millis of the date at the start time, the date
     * ("yyyy-MM-dd"), the start and the end ("HH:mm"). MODE_DATE and MODE_WEEK ignore start, end
     * and minuteStep. cancelable says whether back and a tap outside close the dialog.
     */
    public void show(FragmentManager manager, int mode, long millis, String start, String end,
                     int minuteStep, boolean cancelable, OnSelectedListener listener) {
        // Every mode except MODE_DATE and MODE_WEEK, unknown values included, switches to range
        // tabs. The dialog then runs as MODE_DATE_TIME, so the AM/PM wheel is never set.
        this.timeRange = mode != MODE_DATE && mode != MODE_WEEK;
        this.rangeStart = start == null ? "" : start;
        this.rangeEnd = end == null ? "" : end;
        // A zero or negative step falls back to 5.
        this.minuteStep = minuteStep > 0 ? minuteStep : 5;
        setCancelable(cancelable);
        show(manager, "", timeRange ? MODE_DATE_TIME : mode, millis, listener);
    }

    public void showPicker(FragmentManager manager, int mode, long millis, String start, String end,
                           int minuteStep, OnSelectedListener listener) {
        show(manager, mode, millis, start, end, minuteStep, true, listener);
    }

    /**
     * Keeps the time of the range tab being left and puts the wheel on the time of the one
     * entered. Each time tab's title shows its time.
     */
    private void switchRangePage(int position) {
        // Characters 11 to 15 of the wheel text are its "HH:mm" part. This runs on each page
        // change in range mode; leaving the date tab stores nothing.
        String time = wheelTime.getTime().substring(11, 16);
        PopupPagerAdapter adapter = (PopupPagerAdapter) viewPager.getAdapter();
        if (rangePage == 1) {
            rangeStart = time;
            adapter.updateTitle(1, time);
        } else if (rangePage == 2) {
            rangeEnd = time;
            adapter.updateTitle(2, time);
        }
        // Entering a tab whose time is still empty leaves the wheel as it was. For example, leave
        // start at 09:00, open an empty end tab, change nothing and leave it: the end becomes
        // 09:00 too.
        rangePage = position;
        String shown = position == 1 ? rangeStart : position == 2 ? rangeEnd : "";
        // The value must have exactly five characters, such as "09:30", before the fixed-position
        // substrings. Only hour and minute matter, so today's date fills the rest.
        if (shown.length() == 5) {
            Calendar calendar = Calendar.getInstance();
            wheelTime.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), StringUtils.a((Object) shown.substring(0, 2)),
                    StringUtils.a((Object) shown.substring(3, 5)), 0);
        }
    }

    private void confirmRange() {
        // Calling this with the current page first stores the wheel time for the visible time tab;
        // the wheel is then set back to that same time.
        if (rangePage == 1 || rangePage == 2) {
            switchRangePage(rangePage);
        }
        // Unlike onClick, the base here is initialMillis when it is positive.
        Calendar calendar = Calendar.getInstance();
        if (initialMillis > 0) {
            calendar.setTimeInMillis(initialMillis);
        }
        selectedDay = calendarView.getSelectDay();
        if (selectedDay != null) {
            calendar.set(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDayOfMonth());
        }
        // Without a five-character start, the time of the base instant stays in the millis.
        if (rangeStart.length() == 5) {
            calendar.set(Calendar.HOUR_OF_DAY, StringUtils.a((Object) rangeStart.substring(0, 2)));
            calendar.set(Calendar.MINUTE, StringUtils.a((Object) rangeStart.substring(3, 5)));
            calendar.set(Calendar.SECOND, 0);
        }
        // rangeEnd is still empty here only if none was passed and the end tab was never opened.
        selectedListener.onSelected(calendar.getTimeInMillis(), formatDate(calendar), rangeStart, rangeEnd);
        dismiss();
    }

    /**
     * Produces yyyy-MM-dd with a zero-padded month and day; the month is plus one because Calendar
     * months start at 0.
     */
    private static String formatDate(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + formatTwoDigits(calendar.get(Calendar.MONTH) + 1)
                + "-" + formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Every other show method ends here. The fields must be set before DialogFragment.show,
     * because the view that reads them is created afterwards.
     */
    public void show(FragmentManager manager, String tag, int mode, long millis, OnSelectedListener listener) {
        this.mode = mode;
        this.initialMillis = millis;
        this.selectedListener = listener;
        show(manager, tag);
    }


    // 0 millis, 1 dateTime, 2 dateTime$24, 3 ampm
    // A listener overrides either name: onSelected passes everything on to onDateSelected.
    public interface OnSelectedListener {
        /**
         * The dialog calls only onSelected, so a listener that overrides it without delegating
         * never gets onDateSelected. The fourth argument is "am" or "pm" only in the AM/PM modes
         * and empty in the others; range confirms pass the start and end times as the third and
         * fourth.
         */
        default void onSelected(long timeMillis, String dateTime, String dateTime$24, String ampm) {
            onDateSelected(timeMillis, dateTime, dateTime$24, ampm);
        }

        default void onDateSelected(long timeMillis, String dateTime, String dateTime$24, String ampm) {
        }
    }

    /**
     * One page per title: getCount is the title count, getItem makes a new PopupFragment for each
     * position, and the tab strip reads the titles.
     */
    public class PopupPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = new String[]{"", ""};

        public PopupPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            // Keeps the caller's array itself, so updateTitle writes into it; its index must stay
            // below the array length.
            this.titles = titles;
        }

        public void updateTitle(int index, String title) {
            titles[index] = title;
            // Tells the pager the data changed so it picks up the new title.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return PopupFragment.newInstance(position);
        }
    }
}
