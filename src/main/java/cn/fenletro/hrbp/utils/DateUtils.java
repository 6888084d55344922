/*
 * Static helpers that convert between epoch milliseconds, Calendar fields and pattern strings such
 * as yyyy-MM-dd HH:mm, and that build Chinese labels for time ranges, weeks, durations and
 * relative days. Most string output goes through formatTime and most string input goes through
 * parseToMillis. Each of those makes a new SimpleDateFormat per call, so their results follow the
 * device's default time zone and locale. Day-based helpers either read Calendar fields or clear
 * the time of day to local midnight, then step by calendar days or by fixed 24-hour amounts. The
 * picker methods open popup windows with shared styling and pass the picked text back through the
 * listener interfaces at the end, converting it to milliseconds with the same patterns.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import cn.fenletro.hrbp.widget.pickview.popwindow.DatePickerPopWin;
import cn.fenletro.hrbp.widget.pickview.popwindow.DateTimePickerPopWin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.kymjs.kjframe.utils.StringUtils;

public class DateUtils {

    /**
     * These patterns are shared by the parse and format helpers below. formatYmdHm is the pattern
     * the range formatter and the date-time picker callback use to parse their input.
     */
    public static final String formatYmdHm = "yyyy-MM-dd HH:mm";
    public static final String formatDotYmdHm = "yyyy.MM.dd HH:mm";
    public static final String formatYmdHms = "yyyy-MM-dd HH:mm:ss";
    public static final String formatYmd = "yyyy-MM-dd";

    public static final String formatYm = "yyyy-MM";
    /**
     * These are the marker values the switch statements compare against. Only these two exact
     * lowercase strings map to 上午 and 下午; any other marker falls through to a default or to an
     * empty label.
     */
    public static final String amMarker = "am";
    public static final String pmMarker = "pm";

    private final static int secondsPerYear = 365 * 24 * 60 * 60;
    private final static int secondsPerMonth = 30 * 24 * 60 * 60;
    private final static int secondsPerDay = 24 * 60 * 60;
    private final static int secondsPerHour = 60 * 60;
    private final static int secondsPerMinute = 60;
    private static String cachedValue;

    /**
     * Local midnight of 1 January 1900: the deprecated Date constructor counts years from 1900 and
     * months from 0. It is a local midnight in the device's zone.
     */
    static long baseTimeMillis = new Date(0, 0, 1).getTime();
    /**
     * One day in milliseconds; the L suffix makes the product a long. The relative-day labels step
     * back in multiples of this value, and the pm marker adds half of it.
     */
    static long millisPerDay = 24 * 60 * 60 * 1000L;

    public static Date getToday() {
        return getDayWithOffset(0);
    }

    public static Date getTomorrow() {
        return getDayWithOffset(1);
    }

    public static Date getYesterday() {
        return getDayWithOffset(-1);
    }

    /**
     * Returns local midnight of today shifted by offset whole days; negative offsets go back.
     * The time of day is cleared in the default zone and the days are added by the calendar.
     * Example: at noon today, offset 1 gives midnight at the start of tomorrow.
     */
    public static Date getDayWithOffset(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getCurrentTimeMillis());
        // 按整天对齐后再加上偏移的天数
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Calendar.add carries across month and year ends, so an offset of -1 on the first day of
        // a month gives the last day of the previous month.
        cal.add(Calendar.DATE, offset);
        return new Date(cal.getTimeInMillis());
    }

    public static Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    public static Date toDate(long timeMillis) {
        return new Date(timeMillis);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * The absolute value keeps the gap positive even when startTimeMillis lies in the future.
     */
    public static long getAbsTimeGap(long startTimeMillis) {
        return Math.abs(getCurrentTimeMillis() - startTimeMillis);
    }

    public static String formatTime(long timeMillis, String formatDate) {
        SimpleDateFormat format = new SimpleDateFormat(formatDate);
        return format.format(new Date(timeMillis));
    }

    public static String toTwoDigits(int value) {
        // Pads single-digit values with a leading zero, so 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static long parseToMillis(String timeStamp, String formatDate) {
        // The Date created here is the fallback result. Empty input returns the current time. If
        // parsing fails, the exception is printed and this same instant, captured at entry, is
        // returned instead of a parsed value.
        Date date = new Date();
        if (TextUtils.isEmpty(timeStamp)) {
            return date.getTime();
        }
        SimpleDateFormat simpleDate = new SimpleDateFormat(formatDate);
        try {
            date = simpleDate.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();

    }

    public static boolean isSameDay(long startTimeMillis, long endTimeMillis) {
        boolean isSameDay;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(startTimeMillis);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(endTimeMillis);

        // Each step compares one local calendar field and short-circuits. Two instants one
        // millisecond apart on either side of local midnight differ in DAY_OF_MONTH and so return
        // false.
        isSameDay = (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
        isSameDay = isSameDay && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
        isSameDay = isSameDay && (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
        return isSameDay;
    }

    /**
     * 计算两个时间相差多少天
     */
    public static int getDaysBetween(long start, long end) {

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(start);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(end);

        //拿到 year + dayOfYear,月份day1和day2,
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int y1 = cal1.get(Calendar.YEAR);
        int y2 = cal2.get(Calendar.YEAR);

        // When the years differ, the loop adds the full length of each year from y1 up to but not
        // including y2, using the Gregorian leap rule. The day-of-year difference then corrects
        // for the positions within those years. Example: day 365 of a non-leap year to day 1 of
        // the next year gives 365 + (1 - 365) = 1.
        if (y1 != y2) {
            int timeDistance = 0;
            for (int i = y1; i < y2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {    //闰年
                    timeDistance += 366;    //闰年366天
                } else {
                    timeDistance += 365;    //平年365天
                }
            }

            return timeDistance + (day2 - day1);
        } else {
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return (day2 - day1);
        }
    }

    /**
     * 计算两个时间相差多少个月
     */
    public static int getMonthsBetween(long start, long end) {

        int month1;
        int month2;
        int number;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(start);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(end);
        //拿到 year + month, day ,月份day1和day2
        month1 = cal1.get(Calendar.MONTH);
        month2 = cal2.get(Calendar.MONTH);
        int y1 = cal1.get(Calendar.YEAR);
        int y2 = cal2.get(Calendar.YEAR);

        // number / abs is +1 or -1, giving the month difference the sign of the year difference.
        // Example: month index 10 in one year to month index 1 in the next gives 1 * 12 + 1 * (1 -
        // 10) = 3. Within one year the absolute month difference is returned.
        if (y1 != y2) {
            number = y2 - y1;
            int abs = Math.abs(number);
            return  abs * 12 + (number / abs) * (month2 - month1);
        } else {
            System.out.println("判断month2 - month1 : " + Math.abs(month2 - month1));
            return Math.abs(month2 - month1);
        }
    }

    /**
     * 格式化两个时间（yyyy-MM-dd HH:mm），判断两个时间是否在同一天，是的话结束部分不再显示日期；
     * 传入上午/下午标志时以上午、下午代替具体时间
     */
    public static String formatDateTimeRange(String startTime, String endTime, String startMarker, String endMarker) {

        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return "";
        }
        long start = parseToMillis(startTime, formatYmdHm);
        long end = parseToMillis(endTime, formatYmdHm);

        // The two trailing spaces separate the MM-dd date from the time or the period label that
        // follows it.
        String startDate = formatTime(start, "MM-dd") + "  ";
        String endDate = formatTime(end, "MM-dd") + "  ";

        String startTimeStr = formatTime(start, "HH:mm");
        String endTimeStr = formatTime(end, "HH:mm");

        String startAmPm = "";
        String endAmPm = "";

        boolean needTransform = false;
        // The period labels are used only when both markers are non-empty and neither is the
        // literal text "null". A marker other than am or pm still switches to label mode but
        // leaves that side's label empty.
        if (!TextUtils.isEmpty(startMarker) && !"null".equals(startMarker) && !TextUtils.isEmpty(endMarker) && !"null".equals(endMarker)) {
            needTransform = true;
            switch (startMarker) {
                case amMarker:
                    startAmPm = "上午";
                    break;
                case pmMarker:
                    startAmPm = "下午";
                    break;
            }
            switch (endMarker) {
                case amMarker:
                    endAmPm = "上午";
                    break;
                case pmMarker:
                    endAmPm = "下午";
                    break;
            }
        }

        // On the same local day, the end side omits its date. Example: 09:00 to 18:00 on one day
        // gives the start's MM-dd, two spaces, then "09:00 至 18:00".
        if (isSameDay(start, end)) {
            if (needTransform) {

                return startDate + startAmPm + " 至 " + endAmPm;
            }
            return startDate + startTimeStr + " 至 " + endTimeStr;
        } else {
            if (needTransform) {
                return startDate + startAmPm + " 至 " + endDate + endAmPm;
            }
            return startDate + startTimeStr + " 至 " + endDate + endTimeStr;
        }
    }

    /**
     * 格式化将yyyy-MM-dd HH:mm:ss格式的时间格式成yyyy-MM-dd;可选择是否要带上上午和下午
     */
    public static String formatDateWithPeriod(String dateTime, String marker) {

        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }

        // The input is parsed with seconds included. Without a usable marker the result keeps
        // hours and minutes. With am or pm it becomes the date plus two spaces and the period
        // label. Any other marker gives the date alone.
        long start = parseToMillis(dateTime, formatYmdHms);
        if (TextUtils.isEmpty(marker) || "null".equals(marker)) {
            return formatTime(start, formatYmdHm);
        }
        switch (marker) {
            case amMarker:
                return formatTime(start, formatYmd) + "  上午";
            case pmMarker:
                return formatTime(start, formatYmd) + "  下午";
            default:
                return formatTime(start, formatYmd);
        }
    }

    /**
     * 格式化两个日期
     */
    public static String formatDateRange(String startDateTime, String endDateTime) {

        if (TextUtils.isEmpty(startDateTime) || TextUtils.isEmpty(endDateTime)) {
            return "";
        }

        long start = parseToMillis(startDateTime, formatYmd);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(start);

        long end = parseToMillis(endDateTime, formatYmd);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(end);

        // When both dates fall in the same year, the end date drops its year and is printed as
        // MM-dd.
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
            return formatTime(start, formatYmd) + " 至 " + formatTime(end, "MM-dd");
        }
        return formatTime(start, formatYmd) + " 至 " + formatTime(end, formatYmd);
    }

    /**
     * 获取某一天的周区间：星期日到星期六 yyyy-MM-dd,yyyy-MM-dd
     */
    public static String getWeekRange(long timeMillis) {
        return formatWeekRange(timeMillis, false);
    }

    /**
     * 获取某一天的周区间
     *
     * @param isNeedSdf 为true时取星期一到星期天，否则取星期日到星期六
     * @return 两个日期的拼接, yyyy-MM-dd,yyyy-MM-dd
     */
    public static String formatWeekRange(long timeMillis, boolean isNeedSdf) {

        if (isNeedSdf) {
            return DateUtils.getWeekStart(timeMillis) + "," + DateUtils.getWeekEnd(timeMillis);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMillis);

            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so stepping back dayOfWeek - 1
            // days lands on Sunday. Example: a Wednesday (4) steps back 3 days, and adding 6 then
            // lands on the following Saturday.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            cal.add(Calendar.DAY_OF_YEAR, -dayOfWeek + 1); // 周日

            String weekStart = formatTime(cal.getTimeInMillis(), formatYmd);
            cal.add(Calendar.DAY_OF_YEAR, 6);// 周六

            String weekEnd = formatTime(cal.getTimeInMillis(), formatYmd);

            return weekStart + "," + weekEnd;
        }
    }

    /**
     * 获取某一天所在周的周一
     *
     * @return yyyy-MM-dd
     */
    public static String getWeekStart(long timeMillis) {

        SimpleDateFormat format = new SimpleDateFormat(formatYmd, Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        // This remaps the week so that Monday = 1 through Saturday = 6 and Sunday = 7, which makes
        // each week run Monday to Sunday. Stepping back day_week - 1 days reaches Monday; a Sunday
        // input steps back 6.
        int day_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_week == 0) {
            day_week = 7;
        }

        // 所在周开始日期
        cal.add(Calendar.DATE, -day_week + 1);

        return format.format(cal.getTimeInMillis());
    }


    /**
     * 获取某一天所在周的周日
     *
     * @return yyyy-MM-dd
     */
    public static String getWeekEnd(long timeMillis) {

        SimpleDateFormat format = new SimpleDateFormat(formatYmd, Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        // After the same Monday-based remap, adding 7 - day_week days reaches Sunday. A Sunday
        // input adds 0 and returns its own date.
        int day_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_week == 0) {
            day_week = 7;
        }

        // 所在周结束日期
        cal.add(Calendar.DATE, -day_week + 7);

        return format.format(cal.getTimeInMillis());
    }

    /**
     * 获取上周一
     *
     * @return yyyy-MM-dd
     */
    public static String getLastWeekStart(long timeMillis) {

        SimpleDateFormat format = new SimpleDateFormat(formatYmd, Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        // With the Monday-based numbering, stepping back day_week - 1 days reaches this week's
        // Monday, and the extra 7 days reaches the previous week's Monday. Example: a Thursday (4)
        // steps back 10 days.
        int day_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_week == 0) {
            day_week = 7;
        }

        // 上周开始日期
        cal.add(Calendar.DATE, -day_week + 1 - 7);

        return format.format(cal.getTimeInMillis());
    }

    /**
     * 获取上周日
     *
     * @return yyyy-MM-dd
     */
    public static String getLastWeekEnd(long timeMillis) {

        SimpleDateFormat format = new SimpleDateFormat(formatYmd, Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);

        // Stepping back exactly day_week days lands on the Sunday that closes the previous
        // Monday-to-Sunday week. A Monday input steps back 1 day and a Sunday input steps back 7.
        int day_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_week == 0) {
            day_week = 7;
        }

        // 上周结束日期
        cal.add(Calendar.DATE, -day_week);

        return format.format(cal.getTimeInMillis());
    }

    /**
     * 将以"d"分隔的天数和小时数格式化成"X天Y小时"
     */
    public static String formatDuration(String durationInfo) {

        if (TextUtils.isEmpty(durationInfo)) {
            return "";
        }

        String result = "";
        // The part before the first "d" is the day count and the part after it is the hour count.
        // Each part is appended with its unit only when StringUtils.d returns a value above zero
        // for it, and if neither part is kept the result is "0天".
        String[] splits = durationInfo.split("d");
        if (splits.length > 0 && StringUtils.d(splits[0]) > 0) {
            result += splits[0];
            result += "天";
        }
        if (splits.length > 1 && StringUtils.d(splits[1]) > 0) {
            result += splits[1];
            result += "小时";
        }

        if (TextUtils.isEmpty(result)) {
            result = "0天";
        }

        return result;
    }

    /**
     * 将日期和时间段格式化成unix时间
     *
     * @param dateTime 日期
     * @param marker   时间段标志
     * @return unix时间
     */
    public static long parseToMillisWithPeriod(String dateTime, String formatDate, String marker) {

        long result = parseToMillis(dateTime, formatDate);
        if (TextUtils.isEmpty(marker)) {
            return result;
        }
        // The am marker keeps the parsed time unchanged. The pm marker adds half a day, 86,400,000
        // / 2 = 43,200,000 ms, so midnight plus pm gives noon. Any other marker leaves the time
        // unchanged.
        switch (marker) {
            case amMarker:
                return result;
            case pmMarker:
                return result + DateUtils.millisPerDay / 2;
            default:
                return result;
        }
    }

    /**
     * 返回相对时间的字描述：<br/>
     * 1,今天返回HH:mm；2,昨天；3,前天；4,更早返回yyyy-MM-dd
     */
    public static String formatRelativeDay(long timeMillis) {
        String result;
        Calendar today = Calendar.getInstance();
        // Clearing the time fields turns the current instant into local midnight today, which is
        // the boundary for the labels below.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        System.out.println("today：" + DateUtils.formatTime(today.getTimeInMillis(), DateUtils.formatYmdHm));

        long todayMillis = today.getTimeInMillis();

        // The thresholds step back from midnight in fixed 24-hour blocks. A time 30 hours before
        // today's midnight lies at or after the 48-hour mark, so it gets 前天. Anything older than
        // 48 hours gets a full date.
        if (timeMillis >= todayMillis) {
            result = DateUtils.formatTime(timeMillis, "HH:mm");
        } else if (timeMillis >= todayMillis - DateUtils.millisPerDay) {
            result = "昨天";
        } else if (timeMillis >= todayMillis - 2 * DateUtils.millisPerDay) {
            result = "前天";
        } else {
            result = DateUtils.formatTime(timeMillis, DateUtils.formatYmd);
        }
        return result;
    }

    /**
     * 返回相对时间的字描述：<br/>
     * 1,今天；2,昨天；3,前天；4,具体的日期
     */
    public static String formatDayLabel(long timeMillis) {
        String result;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        System.out.println("today：" + DateUtils.formatTime(today.getTimeInMillis(), DateUtils.formatYmdHm));

        long todayMillis = today.getTimeInMillis();

        // The thresholds are the same as in formatRelativeDay, but a time from today gets the word
        // 今天 instead of HH:mm.
        if (timeMillis >= todayMillis) {
            result = "今天";
        } else if (timeMillis >= todayMillis - DateUtils.millisPerDay) {
            result = "昨天";
        } else if (timeMillis >= todayMillis - 2 * DateUtils.millisPerDay) {
            result = "前天";
        } else {
            result = DateUtils.formatTime(timeMillis, DateUtils.formatYmd);
        }
        return result;
    }

    /**
     * 格式化具体的时间
     */
    public static String formatDetailedTime(long timeMillis) {
        String result;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        System.out.println("today：" + DateUtils.formatTime(today.getTimeInMillis(), DateUtils.formatYmdHm));

        long todayMillis = today.getTimeInMillis();

        // todayMillis must be read before this line, because the same Calendar object is modified
        // here to produce the year threshold.
        today.set(Calendar.DAY_OF_YEAR, 0);
        long thisYearMillis = today.getTimeInMillis();

        // The label depends on the gap from local midnight. Under 1 hour gives 凌晨, under 12 hours
        // gives 上午, under 18 hours gives 下午, and later gives 晚上. Example: 14:30 is 14.5 hours in,
        // so it gets 下午. Earlier times show a month-day or a full date, depending on the year
        // threshold.
        if (timeMillis >= todayMillis) {
            long gap = timeMillis - todayMillis;
            if (gap < millisPerDay / 24) {
                result = "凌晨" + DateUtils.formatTime(timeMillis, "HH:mm");
            } else if (gap < millisPerDay / 2) {
                result = "上午" + DateUtils.formatTime(timeMillis, "HH:mm");
            } else if (gap < millisPerDay / 2 + millisPerDay / 4) {
                result = "下午" + DateUtils.formatTime(timeMillis, "HH:mm");
            } else {
                result = "晚上" + DateUtils.formatTime(timeMillis, "HH:mm");
            }
        } else if (timeMillis >= thisYearMillis) {
            result = DateUtils.formatTime(timeMillis, "MM月dd日");
        } else {
            result = DateUtils.formatTime(timeMillis, "yyyy年MM月dd日");
        }
        return result;
    }

    /**
     * 格式化时间为几分钟前
     */
    public static String formatTimeAgo(long timeMillis) {
        long now = System.currentTimeMillis();
        // Only now is divided by 1000 before the subtraction, so timeMillis is compared as a count
        // of seconds and timeGap is measured in seconds.
        long timeGap = now / 1000 - timeMillis;
        System.out.println("timeGap: " + timeGap);
        String result;
        if (timeGap > secondsPerHour) {// 1小时前
            result = Utils.formatTimestamp("" + timeMillis);
        } else if (timeGap > secondsPerMinute) { // 1 - 59 分钟前
            // Rounding up means a gap of 61 seconds gives ceil(61 / 60.0) = 2 and prints 2分钟前.
            // Gaps of 60 seconds or less fall to the fixed text 1分钟前.
            result = (int) Math.ceil(timeGap * 1.0 / secondsPerMinute) + "分钟前";
        } else {
            result = "1分钟前";
        }
        return result;
    }

    public static void showDatePicker(Activity activity, String title, String defDate, final ChoseDateListener2 listener) {

        new DatePickerPopWin.Builder(activity, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePicked(int year, int month, int day, String dateDesc) {
                if (listener != null) {
                    // The picked text is converted back to milliseconds with the yyyy-MM-dd
                    // pattern. A null listener is skipped so that the picker still closes without
                    // a callback.
                    listener.onDateChosen(parseToMillis(dateDesc, formatYmd), dateDesc);
                }
            }
        })
                .textConfirm("完成")
                .textCancel("")
                .title(title)
                .btnTextSize(16)
                .viewTextSize(20)
                .colorCancel(Color.parseColor("#333333"))
                .colorConfirm(Color.parseColor("#333333"))
                .minYear(1900)
                .maxYear(2099)
                .dateChose(defDate)
                .build()
                .show(activity);
    }

    /**
     * The listener is passed straight to the picker, so it receives the picker's raw year, month
     * and day values without any conversion here.
     */
    public static void showMonthPicker(Activity activity, String title, String defMonth, final DatePickerPopWin.OnDatePickedListener listener) {

        new DatePickerPopWin.Builder(activity, listener)
                .textConfirm("完成")
                .textCancel("取消")
                .title(title)
                .btnTextSize(16)
                .viewTextSize(20)
                .colorCancel(Color.parseColor("#333333"))
                .colorConfirm(Color.parseColor("#333333"))
                .minYear(1900)
                .maxYear(2099)
                .dateChose(defMonth + "-01")
                .pickerMode(4)
                .build()
                .show(activity);
    }

    public static void showDateTimePicker(Activity activity, String title, String defDateTime, int offsetDays, final ChoseDateListener3 listener) {

        new DateTimePickerPopWin.Builder(activity, new DateTimePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePicked(String time, String startAmPmMarker, String endAmPmMarker) {
                if (listener != null) {
                    // The picked time is parsed with yyyy-MM-dd HH:mm. The two period markers are
                    // passed on unchanged for formatDateTimeRange or parseToMillisWithPeriod to
                    // interpret.
                    listener.onDateTimeChosen(parseToMillis(time, formatYmdHm), time, startAmPmMarker, endAmPmMarker);
                }
            }
        })
                .textConfirm("完成").textCancel("")
                .title(title)
                .btnTextSize(16)
                .viewTextSize(20)
                .colorCancel(Color.parseColor("#333333"))
                .colorConfirm(Color.parseColor("#333333"))
                .minYear(1900)
                .maxYear(2099)
                .dateChose(defDateTime)
                .offsetDays(offsetDays)
                .build()
                .show(activity);
    }

    public interface ChoseDateListener {
        void onDateChosen(long timeMillis);
    }

    public interface ChoseDateListener2 {
        void onDateChosen(long timeMillis, String result);
    }

    /**
     * Implementors override onDateTimeChosen or one of the other names below; the picker calls
     * onDateTimeChosen, which by default passes on to the others.
     */
    public interface ChoseDateListener3 {
        /**
         * The three calls run in the order onChoseDate, onChose, onDateChosen, so an
         * implementation that overrides more than one of them receives the same values once in
         * each.
         */
        default void onDateTimeChosen(long timeMillis, String result, String startMarker, String endMarker) {
            onChoseDate(timeMillis, result, startMarker, endMarker);
            onChose(timeMillis, result, startMarker, endMarker);
            onDateChosen(timeMillis, result, startMarker, endMarker);
        }

        default void onChoseDate(long timeMillis, String result, String startMarker, String endMarker) {
        }

        default void onChose(long timeMillis, String result, String startMarker, String endMarker) {
        }

        default void onDateChosen(long timeMillis, String result, String startMarker, String endMarker) {
        }
    }
}
