/*
 * Callback through which a week calendar passes on the day that has just become selected, whatever
 * caused the change.
 */
package cn.fenletro.hrbp.widget.ncalendar.listener;

import org.joda.time.LocalDate;

/**
 * Hears the day selected in a WeekCalendar, whether by a tap, a swipe to another week or setDate.
 */
public interface OnWeekCalendarChangedListener {

    void onWeekCalendarChanged(LocalDate date);
}
