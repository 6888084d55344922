/*
 * Renders one month as a grid of day cells and turns taps on those cells into day-click callbacks.
 * applyParams must run before the view is measured or drawn. It sets the displayed month and year,
 * the selection, the week start, the day count and the row count. onMeasure sizes the view from
 * the cell height and the row count, and onSizeChanged records the width that all column math
 * divides. onDraw first updates the fade alphas on the shared paints, then draws the day cells and
 * the date-range text. onTouchEvent maps an ACTION_UP point back to a BaseDayData through getDayAt
 * and passes it to the listener unless past selection is blocked.
 */
package cn.fenletro.hrbp.widget.calendarlistview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;

import java.security.InvalidParameterException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the days of a single month.
 */
class CalendarMonthView extends View {
    /**
     * Keys of the map read by applyParams. KEY_MONTH and KEY_YEAR are read unconditionally, and
     * the others are optional overrides.
     */
    public static final String KEY_MONTH = "month";
    public static final String KEY_YEAR = "year";
    public static final String KEY_SELECTED_BEGIN_DAY = "selected_begin_day";
    public static final String KEY_SELECTED_LAST_DAY = "selected_last_day";
    public static final String KEY_SELECTED_BEGIN_MONTH = "selected_begin_month";
    public static final String KEY_SELECTED_LAST_MONTH = "selected_last_month";
    public static final String KEY_SELECTED_BEGIN_YEAR = "selected_begin_year";
    public static final String KEY_SELECTED_LAST_YEAR = "selected_last_year";
    public static final String KEY_WEEK_START = "week_start";
    public static final String KEY_WEEK_BG = "week_bg";
    public static final String KEY_HEIGHT = "height";
    /**
     * Alpha used for the circles, title, labels and day text while the view is fading. FULL_ALPHA
     * restores them otherwise.
     */
    private static final int SELECTED_ALPHA = 82;
    private static final int FULL_ALPHA = 255;
    protected static int defaultCellHeight = 40;
    protected static final int MAX_WEEKS = 6;
    /**
     * These sizes are static, so every instance shares them, and each constructor call overwrites
     * them with the values from its own attributes.
     */
    protected static int selectedDayRadius;
    protected static int eventDotsRadius;
    protected static int textOffset = 1;
    protected static int dayTextSize;
    protected static int minCellHeight = 10;
    protected static int dayNameTextSize;
    protected static int headerHeight;
    protected static int monthTextSize;
    protected static int monthInfoTextSize;
    protected static int footerPadding;
    private final StringBuilder monthTitleBuilder;
    private final Boolean allowPastSelection;
    private final Calendar monthCalendar;
    private final Calendar weekCalendar;
    /**
     * Captured once at construction, so every isToday and isDayBefore check compares against the
     * time the view was created.
     */
    final Time today;
    protected Paint monthTitlePaint;
    protected Paint dateRangePaint;
    protected Paint selectedCirclePaint;
    protected Paint todayCirclePaint;
    protected Paint dayNamePaint;
    protected Paint dayPaint;
    protected int viewWidth;
    protected int sidePadding = 0;
    protected int normalDayColor;
    protected int monthColor;
    protected int dayLabelColor;
    protected int secondaryDayColor;
    protected int dayTextColor;
    protected int pastDayColor;
    protected int selectedDayBgColor;
    protected int selectedDayTextColor;
    protected int weekendColor;
    protected Boolean roundSelection;
    protected int todayBgColor;
    protected int displayMonth;
    protected boolean hasToday = false;
    protected boolean isBeforeToday = false;
    /**
     * -1 in selectedDay, selectedMonth and selectedYear means nothing is selected, which never
     * matches a real day, month or year.
     */
    protected int selectedDay = -1;
    protected int selectedMonth = -1;
    protected int selectedYear = -1;
    protected boolean highlightWeek = false;
    protected int todayOfMonth = -1;
    /**
     * Uses Calendar.DAY_OF_WEEK numbering, where Calendar.SUNDAY is 1 and Calendar.MONDAY is 2.
     */
    protected int weekStart = 1;
    protected int daysInWeek = 7;
    protected int daysInMonth = daysInWeek;
    protected int cellHeight = defaultCellHeight;
    protected int displayYear;
    private String monthFont;
    private int fadeOutAlpha;
    private int fadeInAlpha;
    private String dayNameFont;
    private OnDayClickListener dayClickListener;
    /**
     * Calendar.DAY_OF_WEEK of the first day of the displayed month, set by applyParams and turned
     * into a grid column by getFirstDayColumn.
     */
    private int firstDayOffset = 0;
    private boolean isFading = false;
    /**
     * -1 means no fade has been started yet. updateFadeAlpha then forces fadeOutAlpha to 0.
     */
    private long fadeStartTime = -1;
    private final int fadeSteps = 60;
    private final long fadeDuration = 400;
    /**
     * Number of grid rows. onMeasure multiplies it by cellHeight, so changing it changes the view
     * height.
     */
    private int weekCount = 6;
    private List<BaseDayData> dayDataList = new ArrayList<BaseDayData>();
    /**
     * Maps day of month (1-based) to its event count, filled by setEventCounts and read by
     * drawMonthDays.
     */
    private Map<Integer, Integer> eventCountsByDay = new HashMap<Integer, Integer>();
    private DateFormatSymbols dateSymbols =
            new DateFormatSymbols();

    /**
     * Reads the styled attributes by fixed index, falling back to resource values. The paints are
     * built last because initPaints reads the colors and sizes set here.
     */
    public CalendarMonthView(final Context context, final TypedArray attributes) {
        super(context);
        final Resources resources = context.getResources();
        weekCalendar = Calendar.getInstance();
        monthCalendar = Calendar.getInstance();

        today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        dayNameFont = resources.getString(R.string.sans_serif);
        monthFont = resources.getString(R.string.sans_serif);

        normalDayColor =
                attributes.getColor(1,
                        resources.getColor(R.color.normal_day));
        monthColor =
                attributes.getColor(3,
                        resources.getColor(R.color.normal_month));
        dayLabelColor = resources.getColor(R.color.month_day_label_text);
        secondaryDayColor =
                attributes.getColor(2,
                        resources.getColor(R.color.normal_day));
        dayTextColor =
                attributes.getColor(4,
                        resources.getColor(R.color.normal_day));
        pastDayColor =
                attributes.getColor(5,
                        resources.getColor(R.color.normal_day));
        selectedDayBgColor =
                attributes.getColor(6,
                        resources.getColor(R.color.selected_day_background));
        selectedDayTextColor =
                attributes.getColor(7,
                        resources.getColor(R.color.selected_day_text));
        weekendColor = resources.getColor(R.color.weekends_day);
        roundSelection =
                attributes.getBoolean(9, false);
        todayBgColor = resources.getColor(R.color.current_day_background);
        monthTitleBuilder = new StringBuilder(50);

        dayTextSize =
                attributes.getDimensionPixelSize(15, resources
                        .getDimensionPixelSize(R.dimen.text_size_day));
        monthTextSize =
                attributes.getDimensionPixelSize(17, resources
                        .getDimensionPixelSize(R.dimen.text_size_month));
        dayNameTextSize =
                attributes.getDimensionPixelSize(16,
                        resources.getDimensionPixelSize(R.dimen.text_size_day_name));

        headerHeight =
                attributes.getDimensionPixelOffset(12, 0);

        selectedDayRadius =
                attributes.getDimensionPixelSize(14,
                        resources.getDimensionPixelOffset(R.dimen.selected_day_radius));

        eventDotsRadius = resources.getDimensionPixelSize(R.dimen.event_dots_radius);

        monthInfoTextSize = resources.getDimensionPixelSize(R.dimen.month_info_text_size);

        footerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());


        // The configured calendar height, minus the header, is split over six rows. For example, a
        // height of 480 with a header of 60 gives cells of 70.
        cellHeight =
                (attributes.getDimensionPixelSize(0,
                        resources.getDimensionPixelOffset(R.dimen.calendar_height)) - headerHeight) / 6;
        allowPastSelection = attributes.getBoolean(10, true);

        initPaints();
    }

    /**
     * Ceiling of (days + leading blank columns) / 7. For example, 31 days starting in column 5
     * gives 36 / 7 = 5 full rows, and the remainder of 1 adds a sixth row.
     */
    private int calculateWeekCount() {
        int firstDayPosition = getFirstDayColumn();
        return (daysInMonth + firstDayPosition) / daysInWeek + (((firstDayPosition + daysInMonth) % daysInWeek > 0) ? 1 : 0);
    }

    private void drawWeekDayLabels(final Canvas canvas) {
        final int y = headerHeight - dayNameTextSize / 2;
        // Half a column width, so column i is centered at (2i + 1) * half + sidePadding. With a
        // width of 700 and no padding, half is 50 and column 2 is centered at 250.
        final int dayWidthHalf = (viewWidth - sidePadding * 2) / (daysInWeek * 2);
        for (int i = 0; i < daysInWeek; i++) {
            // The first and last label columns take the weekend color regardless of weekStart.
            if (i == 0 || i == (daysInWeek - 1)) {
                dayNamePaint.setColor(weekendColor);
            } else {
                dayNamePaint.setColor(dayLabelColor);
            }
            // Maps a column to a DAY_OF_WEEK value by offsetting it with weekStart, so the label
            // order follows the configured first day.
            final int calendarDay = (i + weekStart) % daysInWeek;
            final int x = (2 * i + 1) * dayWidthHalf + sidePadding;
            weekCalendar.set(Calendar.DAY_OF_WEEK, calendarDay);
            canvas.drawText(new SimpleDateFormat("EEEEE").format(weekCalendar.getTime()), x, y, dayNamePaint);
        }
    }

    private void drawMonthTitle(final Canvas canvas) {
        final int dayWidthHalf = (viewWidth - sidePadding * 2) / (daysInWeek * 2);
        // The title is centered over the column in which day 1 falls.
        final int x = sidePadding + (2 * getFirstDayColumn() + 1) * dayWidthHalf;
        final int y =
                ((cellHeight + dayTextSize) / 2) - textOffset + headerHeight / 5 * 2;
        // Lowercases the abbreviated month name, then uppercases only its first character.
        StringBuilder stringBuilder = new StringBuilder(getMonthName().toLowerCase());
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        canvas.drawText(stringBuilder.toString(), x, y, monthTitlePaint);
    }

    /**
     * Column of day 1 relative to weekStart, wrapping by a week when day 1 falls earlier in the
     * week than weekStart. For example, with day 1 on Sunday (1) and weekStart Monday (2), 1 < 2
     * gives 8 - 2 = 6, the last column.
     */
    private int getFirstDayColumn() {
        int firstDay = firstDayOffset;
        if (firstDayOffset < weekStart) {
            firstDay = firstDayOffset + daysInWeek;
        }
        return firstDay - weekStart;
    }

    private String getDateRangeText() {
        monthTitleBuilder.setLength(0);
        long millis = monthCalendar.getTimeInMillis();
        // Passes the same start and end time so the result is a single date showing month and year
        // without the day.
        return DateUtils.formatDateRange(getContext(), millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    private String getMonthName() {
        return new SimpleDateFormat("MMM").format(monthCalendar.getTime());
    }

    /**
     * When past selection is disallowed, only days before today in today's own month and year are
     * dropped. Days in other months always reach the listener.
     */
    private void notifyDayClick(final BaseDayData baseDayData) {
        if (dayClickListener != null) {
            if (allowPastSelection
                    || !(baseDayData.getMonth() == today.month && baseDayData.getYear() == today.year && baseDayData.getDayOfMonth() < today.monthDay)) {
                dayClickListener.onDayClick(this, baseDayData);
            }
        }
    }

    private boolean isToday(final int day, final Time today) {
        return displayYear == today.year && displayMonth == today.month && day == today.monthDay;
    }

    private boolean isDayBefore(final int day, final Time today) {
        // True for an earlier year, an earlier month in the same year, or an earlier day whenever
        // displayMonth equals today's month.
        return displayYear < today.year || (displayYear == today.year && displayMonth < today.month)
                || (displayMonth == today.month && day < today.monthDay);
    }

    /**
     * Dots sit 16/5 radii below the baseline. Two dots are offset by ±8/5 radii, and three or more
     * by -16/5, 0 and +16/5 radii. With a radius of 5 that means 16 px below, and offsets of ±8 or
     * ±16.
     */
    protected void drawEventDots(int dayCenterX, int dayYPosition, int numberOfEvents, Canvas canvas) {
        switch (numberOfEvents) {
            case 1: {
                canvas.drawCircle(dayCenterX, dayYPosition + eventDotsRadius * 16 / 5, eventDotsRadius, todayCirclePaint);
                break;
            }
            case 2: {
                canvas.drawCircle(dayCenterX - eventDotsRadius * 8 / 5, dayYPosition + eventDotsRadius * 16 / 5, eventDotsRadius, todayCirclePaint);
                canvas.drawCircle(dayCenterX + eventDotsRadius * 8 / 5, dayYPosition + eventDotsRadius * 16 / 5, eventDotsRadius, todayCirclePaint);
                break;
            }
            default: {
                canvas.drawCircle(dayCenterX - eventDotsRadius * 16 / 5, dayYPosition + eventDotsRadius * 16 / 5, eventDotsRadius, todayCirclePaint);
                canvas.drawCircle(dayCenterX + eventDotsRadius * 16 / 5, dayYPosition + eventDotsRadius * 16 / 5, eventDotsRadius, todayCirclePaint);
                canvas.drawCircle(dayCenterX, dayYPosition + eventDotsRadius * 16 / 5, eventDotsRadius, todayCirclePaint);
            }
        }
    }

    protected void drawMonthDays(final Canvas canvas) {
        // Baseline of the first row, which centers the text vertically in a cell below the header.
        // With a cell of 70, text of 30, an offset of 1 and a header of 60, the result is 50 - 1 +
        // 60 = 109.
        int y = (cellHeight + dayTextSize) / 2 - textOffset + headerHeight;
        int j = getFirstDayColumn();

        final int dayWidthHalf = (viewWidth - sidePadding * 2) / (daysInWeek * 2);

        // In week-highlight mode the whole row of the selected day is filled instead of a single
        // cell. Its row is (selectedDay + firstColumn - 1) / 7, so day 10 with a first column of 6
        // falls in row 2.
        if (highlightWeek && displayMonth == selectedMonth && selectedYear == displayYear) {
            int lineOfDayOfSelectedDay = (selectedDay + j - 1) / daysInWeek;
            canvas.drawRect(0, headerHeight + cellHeight * lineOfDayOfSelectedDay, viewWidth, headerHeight + cellHeight * (lineOfDayOfSelectedDay + 1), todayCirclePaint);
        }
        for (int dayNumber = 1; dayNumber <= daysInMonth; dayNumber++) {
            final int x = sidePadding + (2 * j + 1) * dayWidthHalf;

            // Background, chosen in priority order: a selected day gets a circle or a rounded
            // square with corner radius 10, today gets the today circle, and other days get event
            // dots. Backgrounds are centered at y - dayTextSize / 3 so they surround the glyphs
            // rather than sit on the baseline.
            if (!highlightWeek && displayMonth == selectedMonth
                    && selectedDay == dayNumber && selectedYear == displayYear) {
                if (roundSelection) {
                    canvas.drawRoundRect(new RectF(x - selectedDayRadius, y - dayTextSize / 3 - selectedDayRadius,
                            x + selectedDayRadius, y - dayTextSize / 3 + selectedDayRadius), 10, 10, selectedCirclePaint);
                } else {
                    canvas.drawCircle(x, y - dayTextSize / 3, selectedDayRadius, selectedCirclePaint);
                }
            } else if (hasToday && todayOfMonth == dayNumber) {
                canvas.drawCircle(x, y - dayTextSize / 3, selectedDayRadius, todayCirclePaint);
            } else {
                Integer numberOfEvents = eventCountsByDay.get(dayNumber);
                if (numberOfEvents != null && numberOfEvents > 0) {

                    drawEventDots(x, y, numberOfEvents, canvas);
                }
            }


            // dayPaint is shared across cells and changed below, so its size and typeface are
            // reset for every day.
            dayPaint.setTextSize(dayTextSize);
            dayPaint.setTypeface(null);
            // Weekend columns depend on weekStart: the first and last columns for Sunday-first
            // weeks, the last two for Monday-first weeks. Any other weekStart gets no weekend
            // color.
            if (weekStart == Calendar.SUNDAY && (j == 0 || j == daysInWeek - 1)) {
                dayPaint.setColor(weekendColor);
            } else if (weekStart == Calendar.MONDAY && (j == daysInWeek - 2 || j == daysInWeek - 1)) {
                dayPaint.setColor(weekendColor);
            } else {
                dayPaint.setColor(dayTextColor);
            }
            if (!highlightWeek && displayMonth == selectedMonth
                    && selectedDay == dayNumber && selectedYear == displayYear) {
                dayPaint.setColor(selectedDayTextColor);
            }
            // When past selection is disallowed, earlier days of today's month are drawn italic in
            // pastDayColor.
            if (!allowPastSelection && isDayBefore(dayNumber, today) &&
                    (today.month == displayMonth && today.year == displayYear)) {
                dayPaint.setColor(pastDayColor);
                dayPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            }

            // Text alpha follows the fade state, matching the alpha that updateFadeAlpha gives the
            // other paints.
            if (isFading) {
                dayPaint.setAlpha(SELECTED_ALPHA);
            } else {
                dayPaint.setAlpha(FULL_ALPHA);
            }

            if (displayMonth == selectedMonth
                    && selectedDay == dayNumber && selectedYear == displayYear) {
                canvas.drawText(String.format("%d", dayNumber), x, y, dayPaint);
            }
            // dayDataList is indexed as day - 1, so a list shorter than the month simply draws the
            // remaining days as plain numbers. A selected entry is drawn as a ring: a full circle,
            // a smaller circle inset by space_1 in selectedDayTextColor, then the number in
            // selectedDayBgColor.
            if (dayDataList != null && dayNumber <= dayDataList.size() && dayDataList.get(dayNumber - 1).isSelected()) {
                BaseDayData dayData = dayDataList.get(dayNumber - 1);
                if (dayData != null && dayData.isSelected()) {
                    dayPaint.setColor(selectedDayTextColor);
                    canvas.drawCircle(x, y - dayTextSize / 3, selectedDayRadius, selectedCirclePaint);
                    canvas.drawCircle(x, y - dayTextSize / 3, selectedDayRadius - AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.space_1), dayPaint);
                    dayPaint.setColor(selectedDayBgColor);
                    canvas.drawText(String.format("%d", dayNumber), x, y, dayPaint);
                }
            } else if (hasToday && todayOfMonth == dayNumber) {
                dayPaint.setColor(selectedDayTextColor);
                canvas.drawCircle(x, y - dayTextSize / 3, selectedDayRadius, selectedCirclePaint);
                canvas.drawCircle(x, y - dayTextSize / 3, selectedDayRadius - AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.space_1), dayPaint);
                dayPaint.setColor(selectedDayBgColor);
                canvas.drawText("今", x, y, dayPaint);
            } else {
                canvas.drawText(String.format("%d", dayNumber), x, y, dayPaint);
            }
            // Moves to the next column, wrapping to column 0 and the next row's baseline after the
            // last column.
            j++;
            if (j == daysInWeek) {
                j = 0;
                y += cellHeight;
            }
        }
    }

    private void drawDateRange(Canvas canvas) {
        // The date-range text is centered horizontally and placed 3.2 rows down. With a cell of
        // 70, it lands at y = 224. Its visibility comes entirely from the fade alpha.
        final int x = (viewWidth + sidePadding * 2) / 2;
        final int y = (int) (cellHeight * 3.2);
        canvas.drawText(getDateRangeText(), x, y, dateRangePaint);
    }

    /**
     * Returns the day under a touch point, or null outside the side padding, outside the month, or
     * beyond dayDataList. The column is the proportional x position times 7, the row is the offset
     * below the header divided by cellHeight, and the zero-based index is column - firstColumn +
     * row * 7. For example, with width 700, x 260 gives column 2, y 200 with header 60 and cell 70
     * gives row 2, and a first column of 6 gives 2 - 6 + 14 = 10, which is day 11.
     */
    public BaseDayData getDayAt(float x, float y) {
        if (x < sidePadding || x > viewWidth - sidePadding) {
            return null;
        }
        int column =
                (int) (((x - sidePadding) * daysInWeek) / (viewWidth - sidePadding * 1 - sidePadding * 1));
        int row = (int) (y - headerHeight) / cellHeight;
        int day = (column - getFirstDayColumn()) + (row * daysInWeek);
        if (displayMonth > 11 || displayMonth < 0 || CalendarUtils.getDaysInMonth(displayMonth, displayYear) <= day
                || day < 0) {
            return null;
        }
        if (dayDataList != null && day >= 0 && day <= dayDataList.size() - 1) {
            return dayDataList.get(day);
        }
        return null;
    }

    protected void initPaints() {
        monthTitlePaint = new Paint();
        monthTitlePaint.setFakeBoldText(true);
        monthTitlePaint.setAntiAlias(true);
        monthTitlePaint.setTextSize(monthTextSize);
        monthTitlePaint.setTypeface(Typeface.create(monthFont, Typeface.NORMAL));
        monthTitlePaint.setColor(monthColor);
        monthTitlePaint.setTextAlign(Paint.Align.CENTER);
        monthTitlePaint.setStyle(Paint.Style.FILL);

        dateRangePaint = new Paint();
        dateRangePaint.setFakeBoldText(true);
        dateRangePaint.setAntiAlias(true);
        dateRangePaint.setTextSize(monthInfoTextSize);
        dateRangePaint.setTypeface(Typeface.create(monthFont, Typeface.NORMAL));
        dateRangePaint.setColor(dayTextColor);
        dateRangePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        dateRangePaint.setTextAlign(Paint.Align.CENTER);
        // The date-range text starts fully transparent and only appears through the fade in
        // updateFadeAlpha.
        dateRangePaint.setAlpha(0);
        dateRangePaint.setStyle(Paint.Style.FILL);

        selectedCirclePaint = new Paint();
        selectedCirclePaint.setFakeBoldText(true);
        selectedCirclePaint.setAntiAlias(true);
        selectedCirclePaint.setColor(selectedDayBgColor);
        selectedCirclePaint.setTextAlign(Paint.Align.CENTER);
        selectedCirclePaint.setStyle(Paint.Style.FILL);

        todayCirclePaint = new Paint();
        todayCirclePaint.setFakeBoldText(true);
        todayCirclePaint.setAntiAlias(true);
        todayCirclePaint.setColor(todayBgColor);
        todayCirclePaint.setTextAlign(Paint.Align.CENTER);
        todayCirclePaint.setStyle(Paint.Style.FILL);

        dayNamePaint = new Paint();
        dayNamePaint.setAntiAlias(true);
        dayNamePaint.setTextSize(dayNameTextSize);
        dayNamePaint.setColor(dayLabelColor);
        dayNamePaint.setTypeface(Typeface.create(dayNameFont, Typeface.NORMAL));
        dayNamePaint.setStyle(Paint.Style.FILL);
        dayNamePaint.setTextAlign(Paint.Align.CENTER);
        dayNamePaint.setFakeBoldText(true);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setFakeBoldText(false);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Fade alphas must be applied before drawing, because the drawing methods read them from
        // the shared paints.
        updateFadeAlpha();
        drawMonthDays(canvas);
        drawDateRange(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width comes straight from the spec, and height is rows times cell height plus header and
        // footer. For example, 6 × 70 + 60 + footerPadding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (cellHeight * weekCount) + headerHeight + footerPadding);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Column positions divide by viewWidth, which stays 0 until the first size change.
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only ACTION_UP selects a day. Returning true for every event consumes the whole gesture,
        // so the UP event reaches this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final BaseDayData baseDayData = getDayAt(event.getX(), event.getY());
            if (baseDayData != null) {
                notifyDayClick(baseDayData);
            }

        }
        return true;
    }

    /**
     * Restores six rows, clears the event dots and requests a new layout. applyParams then
     * computes the real row count.
     */
    public void resetEvents() {
        weekCount = MAX_WEEKS;
        eventCountsByDay.clear();
        this.requestLayout();
    }

    /**
     * Throws only when both month and year are missing. If just one is missing, unboxing its null
     * value on the reads below throws a NullPointerException instead.
     */
    public void applyParams(HashMap<String, Integer> params, List<BaseDayData> dayDatas) {
        if (!params.containsKey(KEY_MONTH)
                && !params.containsKey(KEY_YEAR)) {
            throw new InvalidParameterException(
                    "You must specify month and year for this view");
        }

        if (params.containsKey(KEY_HEIGHT)) {
            cellHeight = params.get(KEY_HEIGHT);
            // A height smaller than minCellHeight is raised to it.
            if (cellHeight < minCellHeight) {
                cellHeight = minCellHeight;
            }
        }

        if (params.containsKey(KEY_SELECTED_BEGIN_DAY)) {
            selectedDay =
                    params.get(KEY_SELECTED_BEGIN_DAY);
        }

        if (params.containsKey(KEY_SELECTED_BEGIN_MONTH)) {
            selectedMonth = params.get(KEY_SELECTED_BEGIN_MONTH);
        }

        if (params.containsKey(KEY_SELECTED_BEGIN_YEAR)) {
            selectedYear = params.get(KEY_SELECTED_BEGIN_YEAR);
        }

        // Week highlighting is on only when the value is exactly 1.
        if (params.containsKey(KEY_WEEK_BG)) {
            highlightWeek = params.get(KEY_WEEK_BG) == 1;
        }

        displayMonth = params.get(KEY_MONTH);
        displayYear = params.get(KEY_YEAR);

        // Figure out what day today is

        hasToday = false;
        todayOfMonth = -1;

        // Moves the calendar to day 1 of the displayed month, so DAY_OF_WEEK below gives the
        // weekday the month starts on.
        monthCalendar.set(Calendar.MONTH, displayMonth);
        monthCalendar.set(Calendar.YEAR, displayYear);
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);

        firstDayOffset = monthCalendar.get(Calendar.DAY_OF_WEEK);

        // An explicit week start overrides the calendar's locale default.
        if (params.containsKey(KEY_WEEK_START)) {
            weekStart = params.get(KEY_WEEK_START);
        } else {
            weekStart = monthCalendar.getFirstDayOfWeek();
        }

        daysInMonth =
                CalendarUtils.getDaysInMonth(displayMonth, displayYear);

        // Scans every day, so hasToday and todayOfMonth are set only when today lies in the
        // displayed month. isBeforeToday ends up holding the result for the last day.
        for (int i = 0; i < daysInMonth; i++) {
            int day = i + 1;
            if (isToday(day, today)) {
                hasToday = true;
                todayOfMonth = day;
            }
            isBeforeToday = isDayBefore(day, today);
        }

        // Must follow the daysInMonth and firstDayOffset updates, because the row count and
        // therefore the measured height depend on both.
        weekCount = calculateWeekCount();
        this.dayDataList = dayDatas;
    }

    /**
     * The timer restarts only when the state actually changes, so repeated calls with the same
     * value do not restart the fade.
     */
    public void setFading(boolean isFading) {
        if (this.isFading != isFading) {
            this.isFading = isFading;
            fadeStartTime = System.currentTimeMillis();
        }
    }

    private void updateFadeAlpha() {
        long timeDifference = (System.currentTimeMillis() - fadeStartTime);
        // Elapsed time is scaled to 0..255 over fadeDuration. At 200 ms of 400, alpha is 127, so
        // fade-in is 127 and fade-out is 128. Both are clamped to the valid range.
        int alpha = (int) ((timeDifference * 255) / fadeDuration);
        fadeOutAlpha = 255 - alpha;
        if (fadeOutAlpha < 0 || fadeStartTime == -1) {
            fadeOutAlpha = 0;
        }
        fadeInAlpha = alpha;
        if (fadeInAlpha > 255) {
            fadeInAlpha = 255;
        }
        if (isFading) {
            dateRangePaint.setAlpha(fadeInAlpha);
            monthTitlePaint.setAlpha(SELECTED_ALPHA);
            selectedCirclePaint.setAlpha(SELECTED_ALPHA);
            todayCirclePaint.setAlpha(SELECTED_ALPHA);
            dayNamePaint.setAlpha(SELECTED_ALPHA);
        } else {
            dateRangePaint.setAlpha(fadeOutAlpha);
            monthTitlePaint.setAlpha(FULL_ALPHA);
            selectedCirclePaint.setAlpha(FULL_ALPHA);
            todayCirclePaint.setAlpha(FULL_ALPHA);
            dayNamePaint.setAlpha(FULL_ALPHA);
        }
        // Schedules a redraw about every 16 ms until fadeDuration has passed. With fadeStartTime
        // at -1 the elapsed time is large, so nothing is scheduled.
        if (timeDifference < fadeDuration) {
            postInvalidateDelayed(16);
        }
    }

    /**
     * Keys only by day of month, so entries from different months with the same day overwrite each
     * other. The counts are not redrawn until the next invalidate.
     */
    public void setEventCounts(HashMap<BaseDayData, Integer> events) {
        eventCountsByDay.clear();
        for (Map.Entry<BaseDayData, Integer> entry : events.entrySet()) {
            eventCountsByDay.put(entry.getKey().getDayOfMonth(), entry.getValue());
        }
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        dayClickListener = onDayClickListener;
    }

    public interface OnDayClickListener {
        void onDayClick(CalendarMonthView calendarMonthView, BaseDayData day);
    }
}
