/*
 * Answers how many days a given month of a given year has, by letting a fresh java.util.Calendar
 * compute it.
 */
package cn.fenletro.hrbp.widget.calendarlistview;

import java.util.Calendar;

/**
 * Calendar arithmetic for the month views.
 */
public class CalendarUtils {

    /**
     * @param month 0 for January through 11 for December, as in java.util.Calendar
     * @param year  the full year, e.g. 2024
     * @return 28 to 31; February follows the leap-year rules
     */
    public static int getDaysInMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the current date and time, so only the fields set below decide the result;
        // month 1 of a leap year yields 29.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
