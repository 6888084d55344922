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
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarListView;

import java.util.Calendar;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * Bottom-sheet dialog with a calendar page and an hour/minute wheel page. The mode decides which
 * tabs exist and what text the listener receives. mode and initialMillis must be set through
 * show() before the view is created.
 */
public class DateTimePickerDialog extends DialogFragment implements View.OnClickListener {

    public static final int MODE_DATE_TIME = 0;
    public static final int MODE_DATE_TIME_AMPM = 1;
    public static final int MODE_DATE = 2;
    public static final int MODE_TIME = 3;
    public static final int MODE_TIME_AMPM = 4;

    private int mode;
    private long initialMillis;
    private TextView confirmButton;
    private HackyViewPager viewPager;
    private CalendarListView calendarView;
    private PagerSlidingTabStrip tabStrip;
    private BaseDayData selectedDay;
    private String selectedText;
    private View rootView;
    private WheelTime wheelTime;
    private OnSelectedListener selectedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Placeholder titles so the tab strip can attach now. refreshPickers replaces this adapter
        // with the real titles.
        viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{"", ""}));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The calendar is visible only on the first page.
                calendarView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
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
        // Must run after calendarView, wheelTime, viewPager and tabStrip are assigned, because it
        // uses all four.
        refreshPickers();
        wheelTime.setLabels("", "", "", "", "", "");
        wheelTime.setTextXOffset(0, 0, 0, 0, 0, 0);
        wheelTime.setGravities(17, 17, 17, 5, 3, 17);
        wheelTime.setSteps(1, 5, 1);
        wheelTime.setCyclic(true);
        wheelTime.setDividerColor(0);
        wheelTime.setDividerType(WheelView.DividerType.NONE);
        wheelTime.setLineSpacingMultiplier(1.8f);
        wheelTime.setTextColorOut(Color.parseColor("#999999"));
        wheelTime.setTextColorCenter(Color.parseColor("#333333"));
        wheelTime.setCenterLabel(Boolean.valueOf(false));
        // Transparent, unpadded window pinned to the bottom at full width.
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
     * Sets both pickers and the tab titles. If initialMillis is 0 or less, the current time is
     * used and any earlier selectedDay is dropped. If initialMillis is positive, an earlier
     * confirmed selectedDay still wins on the calendar, while the wheel shows initialMillis.
     */
    private void refreshPickers() {
        Calendar calendar = Calendar.getInstance();
        if (initialMillis > 0) {
            calendar.setTimeInMillis(initialMillis);
        } else {
            selectedDay = null;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        calendarView.setSelectDay(selectedDay == null ?
                new BaseDayData(year + "-" + formatTwoDigits(month + 1) + "-" + formatTwoDigits(day), "班") : selectedDay);
        wheelTime.setTime(year, month, day, hour, minute, second);
        if (mode == MODE_TIME_AMPM || mode == MODE_DATE_TIME_AMPM) {
            // 0 for hours 0–11, 1 for 12–23.
            wheelTime.setAmPm(hour < 12 ? 0 : 1);
        }
        String date = year + "年" + formatTwoDigits(month + 1) + "月" + formatTwoDigits(day) + "日";
        String time;
        if (mode == MODE_TIME_AMPM || mode == MODE_DATE_TIME_AMPM) {
            time = hour < 12 ? "上午" : "下午";
        } else {
            // The tab shows minutes rounded down to a multiple of 5, e.g. 14:37 gives "14:35".
            time = formatTwoDigits(hour) + ":" + formatTwoDigits(minute / 5 * 5);
        }
        switch (mode) {
            // Unknown modes behave like MODE_DATE_TIME and get two tabs.
            default:
            case MODE_DATE_TIME:
            case MODE_DATE_TIME_AMPM:
                viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{date, time}));
                break;
            case MODE_DATE:
                calendarView.setVisibility(View.VISIBLE);
                viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{date}));
                break;
            case MODE_TIME:
            case MODE_TIME_AMPM:
                calendarView.setVisibility(View.GONE);
                viewPager.setAdapter(new PopupPagerAdapter(getChildFragmentManager(), new String[]{time}));
                break;
        }
        // The tab strip has to be re-attached because the adapter was replaced.
        tabStrip.setViewPager(viewPager);
    }

    public static String formatTwoDigits(int number) {
        return number < 10 ? ("0" + number) : String.valueOf(number);
    }

    @Override
    public void onClick(View view) {
        // Clicks other than confirm, or confirm with no listener, neither report nor dismiss.
        if (view.getId() == confirmButton.getId() && selectedListener != null) {
            Calendar calendar = Calendar.getInstance();
            selectedDay = calendarView.getSelectDay();
            // Without a calendar selection the date stays today. The set call keeps the current
            // time fields.
            if (selectedDay != null) {
                calendar.set(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay());
            }
            selectedText = wheelTime.getTime();
            if (!TextUtils.isEmpty(selectedText)) {
                switch (mode) {
                    case MODE_TIME_AMPM:
                    case MODE_DATE_TIME_AMPM:
                        // Only "上午" means morning. Any other text becomes 12:00:00.
                        calendar.set(Calendar.HOUR_OF_DAY, "上午".equals(selectedText) ? 0 : 12);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        break;
                    default:
                    case MODE_DATE_TIME:
                        // Also handles MODE_DATE and MODE_TIME. The time is read from index 11 on,
                        // so wheel text shorter than 11 characters throws
                        // StringIndexOutOfBoundsException. Seconds keep the current value when
                        // only hour and minute are present.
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
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // MILLISECOND is never set, so millis carries the current milliseconds.
            long millis = calendar.getTimeInMillis();
            String dateTime;
            String displayText;
            String amPmText = "";
            // For hour 14 and minute 5, MODE_TIME gives "14:05" for both strings. MODE_TIME_AMPM
            // gives "14:05", display text "下午" and "pm". amPmText stays empty for modes without
            // AM/PM.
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
            // displayText fills the interface's dateTime parameter, and the 24-hour dateTime fills
            // dateTime$24.
            selectedListener.onSelected(millis, displayText, dateTime, amPmText);
            dismiss();
        }
    }

    public void show(FragmentManager manager, int mode, long millis, OnSelectedListener listener) {
        show(manager, "", mode, millis, listener);
    }

    /**
     * The fields are stored before show(), because onCreateView reads them through refreshPickers.
     */
    public void show(FragmentManager manager, String tag, int mode, long millis, OnSelectedListener listener) {
        this.mode = mode;
        this.initialMillis = millis;
        this.selectedListener = listener;
        show(manager, tag);
    }


    // 0 millis, 1 dateTime, 2 dateTime$24, 3 ampm
    public interface OnSelectedListener {
        void onSelected(long timeMillis, String dateTime, String dateTime$24, String ampm);
    }

    /**
     * The titles array is used directly, not copied. The page count equals its length, and
     * updateTitle throws for an index outside it.
     */
    public class PopupPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = new String[]{"", ""};

        public PopupPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        public void updateTitle(int index, String title) {
            titles[index] = title;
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
