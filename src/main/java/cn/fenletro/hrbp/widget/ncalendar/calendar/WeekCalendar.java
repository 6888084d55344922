/*
 * Draws one Monday-based week and keeps three pieces of state: the optional interval bounds, the
 * selected day, and weekStart, the Monday of the shown week. Taps and flings go through a
 * GestureDetector into select or moveWeek. select is the only path that changes the selection,
 * moves weekStart to the chosen day's week, redraws and notifies the listener, so every accepted
 * change is reported once. setDateInterval resets the state without reporting. Until an interval
 * is set both bounds are null and every date counts as inside.
 */
package cn.fenletro.hrbp.widget.ncalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.fenletro.hrbp.widget.ncalendar.listener.OnWeekCalendarChangedListener;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One week row, Monday to Sunday, limited to a date interval. Tapping a day of the interval
 * selects it; a horizontal swipe moves to the previous or next week (as long as that week has a
 * day of the interval) and selects the same weekday there, kept inside the interval. Every new
 * selection is reported to the listener. Days outside the interval are grey, today is drawn in
 * the accent colour and the selected day on a filled circle.
 */
public class WeekCalendar extends View {

    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int accentColor = Color.parseColor("#0A8CE6");
    private final int textColor = Color.parseColor("#333333");
    private final int disabledColor = Color.parseColor("#CCCCCC");

    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Starts at today, with weekStart at the Monday of today's week, so the view can draw before
     * any interval is set.
     */
    private LocalDate selectedDate = new LocalDate();
    /**
     * Monday of the week shown.
     */
    private LocalDate weekStart = selectedDate.withDayOfWeek(DateTimeConstants.MONDAY);
    private OnWeekCalendarChangedListener listener;

    public WeekCalendar(Context context) {
        this(context, null);
    }

    public WeekCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * density);
        circlePaint.setColor(accentColor);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the rest of the gesture,
                // which tap and fling detection need.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Maps x to one of seven equal columns. On a 700 px wide view, x = 250 gives 250 *
                // 7 / 700 = 2.5, so column 2, Wednesday. Clamping keeps touches at the edges
                // within 0..6. A tapped day outside the interval is then dropped by select.
                int column = (int) (e.getX() * 7 / getWidth());
                select(weekStart.plusDays(Math.max(0, Math.min(6, column))));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left alone; e1 can be null when the detector did not
                // see the down event.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocity) moves forward one week; a rightward one
                // moves back.
                moveWeek(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        setClickable(true);
    }

    /**
     * Limits the calendar to start..end (both "yyyy-MM-dd", inclusive) and shows the week of today,
     * or of the start when today is outside. The listener is not called.
     */
    public void setDateInterval(String start, String end) {
        // Both strings must match yyyy-MM-dd, or LocalDate.parse throws.
        startDate = LocalDate.parse(start, FORMAT);
        endDate = LocalDate.parse(end, FORMAT);
        LocalDate today = new LocalDate();
        // The selection is set directly rather than through select, so the listener is not called.
        // If the start is not a Monday, the shown week includes earlier days, drawn grey.
        selectedDate = isInInterval(today) ? today : startDate;
        weekStart = selectedDate.withDayOfWeek(DateTimeConstants.MONDAY);
        invalidate();
    }

    /**
     * Selects the day ("yyyy-MM-dd") and shows its week. A day outside the interval is ignored.
     */
    public void setDate(String date) {
        // Goes through select, so unlike setDateInterval it notifies the listener when the day is
        // accepted.
        select(LocalDate.parse(date, FORMAT));
    }

    public void setOnWeekCalendarChangedListener(OnWeekCalendarChangedListener listener) {
        this.listener = listener;
    }

    private boolean isInInterval(LocalDate date) {
        // Both ends are inclusive: a date equal to the start or the end is inside.
        return (startDate == null || !date.isBefore(startDate)) && (endDate == null || !date.isAfter(endDate));
    }

    private void select(LocalDate date) {
        if (!isInInterval(date)) {
            return;
        }
        selectedDate = date;
        weekStart = date.withDayOfWeek(DateTimeConstants.MONDAY);
        invalidate();
        if (listener != null) {
            listener.onWeekCalendarChanged(date);
        }
    }

    private void moveWeek(int weeks) {
        LocalDate newWeekStart = weekStart.plusWeeks(weeks);
        LocalDate newWeekEnd = newWeekStart.plusDays(6);
        // Refuses a week with no day in the interval: the week must end on or after the start and
        // begin on or before the end.
        if ((startDate != null && newWeekEnd.isBefore(startDate)) || (endDate != null && newWeekStart.isAfter(endDate))) {
            return;
        }
        LocalDate date = selectedDate.plusWeeks(weeks);
        // The clamped day stays in the new week, because that week overlaps the interval. For
        // example, with an interval starting on a Thursday and Tuesday selected the week before, a
        // forward fling gives Tuesday, which is clamped to that Thursday.
        if (startDate != null && date.isBefore(startDate)) {
            date = startDate;
        }
        if (endDate != null && date.isAfter(endDate)) {
            date = endDate;
        }
        select(date);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent runs only for events the detector does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed 48 dp row plus padding; the width takes whatever the parent offers.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is 35% of the smaller of the cell width and the view height, so the circle
        // fits in either direction.
        float radius = Math.min(cellWidth, getHeight()) * 0.35f;
        // Shifts the baseline by half of ascent plus descent, where ascent is negative, so the
        // digits are centred on centerY.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        LocalDate today = new LocalDate();
        for (int i = 0; i < 7; i++) {
            LocalDate day = weekStart.plusDays(i);
            float centerX = cellWidth * i + cellWidth / 2f;
            // The order of checks decides the colour: selected beats outside the interval, which
            // beats today.
            if (day.equals(selectedDate)) {
                canvas.drawCircle(centerX, centerY, radius, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else if (!isInInterval(day)) {
                textPaint.setColor(disabledColor);
            } else if (day.equals(today)) {
                textPaint.setColor(accentColor);
            } else {
                textPaint.setColor(textColor);
            }
            // Only the day of the month is drawn, so a week that spans two months shows no month
            // name.
            canvas.drawText(String.valueOf(day.getDayOfMonth()), centerX, baseline, textPaint);
        }
    }
}
