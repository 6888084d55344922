/*
 * Keeps a date-time as six integers and shows it on six wheels that it builds inside the given
 * view. Each setter stores into fields and then either restyles the wheels (applyStyle) or refills
 * them from the values (rebuild). A wheel pick writes straight back into values, and only year and
 * month picks trigger a refill, because only they change the day count. The constructor fills
 * values before the wheels exist, so rebuild and applyStyle skip their work while the wheels array
 * is still empty.
 */
package cn.fenletro.hrbp.expect.apply.widget.pickerview.view;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.expect.apply.widget.pickerview.lib.WheelView;
import cn.fenletro.hrbp.widget.pickview.LoopListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Year, month, day, hour, minute and second wheels, of which the type array chooses which are
 * shown, placed side by side in the view's R.id.timepicker container. After setAmPm the hour
 * wheel offers 上午/下午 instead and the minute and second wheels are hidden. The wheels are
 * always in the solar calendar.
 */
public class WheelTime {

    /**
     * Indexes into wheels, values, labels and the per-wheel argument arrays, in left-to-right
     * wheel order.
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOUR = 3;
    private static final int MINUTE = 4;
    private static final int SECOND = 5;
    /**
     * The year wheel lists these years inclusive, so its position is the year minus 1900: position
     * 0 is 1900 and position 200 is 2100.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView[] wheels = new WheelView[6];
    private final boolean[] type;
    /**
     * Year is the real year, month is 0-11 and day is 1-based; hour, minute and second are real
     * values that rebuild rounds down to multiples of their steps.
     */
    private final int[] values = new int[6];
    private String[] labels = {"", "", "", "", "", ""};
    private int hourStep = 1;
    private int minuteStep = 1;
    private int secondStep = 1;
    private boolean lunar;
    private boolean centerLabel;
    private boolean amPmMode;
    private int amPm;
    private int textColorCenter = Color.parseColor("#2A2A2A");
    private int textColorOut = Color.parseColor("#A8A8A8");
    private int dividerColor = Color.parseColor("#D5D5D5");
    private WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        this.type = type;
        LinearLayout container = (LinearLayout) view.findViewById(R.id.timepicker);
        Calendar now = Calendar.getInstance();
        // Runs while wheels[0] is still null, so setTime only stores the current time and the
        // refill waits until the end of the constructor.
        setTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        for (int i = 0; i < wheels.length; i++) {
            final int index = i;
            WheelView wheel = new WheelView(view.getContext());
            wheel.setTextSize(textSize);
            wheel.setDrawGravity(gravity);
            wheel.setListener(new LoopListener() {
                @Override
                public void onItemSelected(int position) {
                    onWheelSelected(index, position);
                }
            });
            // An index past the end of type counts as false, so a short array hides the remaining
            // wheels.
            wheel.setVisibility(i < type.length && type[i] ? View.VISIBLE : View.GONE);
            // Width 0 with weight 1 gives every visible wheel an equal share of the row; gone
            // wheels take no space.
            container.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }
        // applyStyle runs before rebuild, so the wheels already have their colours and spacing
        // when their items are first set.
        applyStyle();
        rebuild();
    }

    /**
     * Turns a wheel position back into a value. Year position 24 gives 1924; with hourStep 2, hour
     * position 3 gives 6. Day, hour, minute and second picks return without a refill.
     */
    private void onWheelSelected(int wheel, int position) {
        switch (wheel) {
            case YEAR:
                values[YEAR] = START_YEAR + position;
                break;
            case MONTH:
                values[MONTH] = position;
                break;
            case DAY:
                values[DAY] = position + 1;
                return;
            case HOUR:
                if (amPmMode) {
                    // In half-day mode the hour wheel holds only the two halves, so its position
                    // is the half itself and values[HOUR] is left alone.
                    amPm = position;
                } else {
                    values[HOUR] = position * hourStep;
                }
                return;
            case MINUTE:
                values[MINUTE] = position * minuteStep;
                return;
            case SECOND:
                values[SECOND] = position * secondStep;
                return;
        }
        // A new year or month changes the number of days.
        rebuild();
    }

    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
    }

    /**
     * month is 0-11.
     */
    public void setTime(int year, int month, int day, int hour, int minute, int second) {
        values[YEAR] = year;
        values[MONTH] = month;
        values[DAY] = day;
        values[HOUR] = hour;
        values[MINUTE] = minute;
        values[SECOND] = second;
        // Skips the refill when called from the constructor, before the wheels are made.
        if (wheels[0] != null) {
            rebuild();
        }
    }

    /**
     * Switches the hour wheel to 上午 (0) / 下午 (1) and selects one of them.
     */
    public void setAmPm(int amPm) {
        this.amPmMode = true;
        this.amPm = amPm;
        // Hides minute and second even if type showed them, and shows hour even if type hid it;
        // nothing in this class sets amPmMode back to false.
        wheels[MINUTE].setVisibility(View.GONE);
        wheels[SECOND].setVisibility(View.GONE);
        wheels[HOUR].setVisibility(View.VISIBLE);
        rebuild();
    }

    public void setLabels(String year, String month, String day, String hour, String minute, String second) {
        labels = new String[]{year, month, day, hour, minute, second};
        rebuild();
    }

    public void setTextXOffset(int year, int month, int day, int hour, int minute, int second) {
        int[] offsets = {year, month, day, hour, minute, second};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setTranslationX(offsets[i]);
        }
    }

    public void setGravities(int year, int month, int day, int hour, int minute, int second) {
        int[] gravities = {year, month, day, hour, minute, second};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setDrawGravity(gravities[i]);
        }
    }

    /**
     * The hour, minute and second wheels go up in these steps; a value between steps is rounded
     * down to one.
     */
    public void setSteps(int hourStep, int minuteStep, int secondStep) {
        // Clamping to at least 1 keeps rebuild's divisions from dividing by zero and keeps fill's
        // loop advancing.
        this.hourStep = Math.max(1, hourStep);
        this.minuteStep = Math.max(1, minuteStep);
        this.secondStep = Math.max(1, secondStep);
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        // Only false has an effect, turning looping off on all six wheels; true leaves each wheel
        // as it is.
        if (!cyclic) {
            for (WheelView wheel : wheels) {
                wheel.disableLoop();
            }
        }
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyStyle();
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        applyStyle();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        applyStyle();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyStyle();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyStyle();
    }

    /**
     * With true the labels are left off the items; with false each item carries its wheel's label.
     */
    public void setCenterLabel(Boolean centerLabel) {
        // A null argument counts as false, so the items keep their labels.
        this.centerLabel = Boolean.TRUE.equals(centerLabel);
        rebuild();
    }

    /**
     * "上午" or "下午" after setAmPm; otherwise "yyyy-MM-dd HH:mm:ss" of the selected values.
     */
    public String getTime() {
        if (amPmMode) {
            return amPm == 0 ? "上午" : "下午";
        }
        // Month is stored 0-11, hence the +1: month 0 prints as 01. Day and the time fields are
        // padded to two digits.
        return values[YEAR] + "-" + pad(values[MONTH] + 1) + "-" + pad(values[DAY]) + " "
                + pad(values[HOUR]) + ":" + pad(values[MINUTE]) + ":" + pad(values[SECOND]);
    }

    private void applyStyle() {
        for (WheelView wheel : wheels) {
            // A null slot occurs only before the constructor has created the wheels, and styling
            // is then left to the constructor's own call.
            if (wheel == null) {
                return;
            }
            wheel.setColors(textColorCenter, textColorOut,
                    dividerType == WheelView.DividerType.NONE ? 0 : dividerColor);
            // Always seven items in view, spaced by the line spacing multiplier.
            wheel.setVisibleItems(7, lineSpacingMultiplier);
        }
    }

    /**
     * Refills every wheel's items and puts each wheel on its value.
     */
    private void rebuild() {
        if (wheels[0] == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time-of-day fields, and day 1 keeps set from rolling over into the
        // next month, as day 31 would in a 30-day month.
        calendar.clear();
        calendar.set(values[YEAR], values[MONTH], 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In a 30-day month a stored day of 31 becomes 30, and a day of 0 becomes 1.
        values[DAY] = Math.max(1, Math.min(values[DAY], days));
        // Integer division rounds down to a step: hour 7 with step 3 becomes 6, shown at position
        // 2.
        values[HOUR] = values[HOUR] / hourStep * hourStep;
        values[MINUTE] = values[MINUTE] / minuteStep * minuteStep;
        values[SECOND] = values[SECOND] / secondStep * secondStep;

        fill(YEAR, START_YEAR, END_YEAR, 1, values[YEAR] - START_YEAR);
        // Items read 1-12 while the position is the stored 0-11 month.
        fill(MONTH, 1, 12, 1, values[MONTH]);
        fill(DAY, 1, days, 1, values[DAY] - 1);
        // The hour wheel is refilled with the two halves on every rebuild, so labels and hourStep
        // do not affect it in this mode.
        if (amPmMode) {
            ArrayList<String> halves = new ArrayList<>();
            halves.add("上午");
            halves.add("下午");
            wheels[HOUR].setArrayList(halves);
            wheels[HOUR].setInitPosition(amPm);
        } else {
            fill(HOUR, 0, 23, hourStep, values[HOUR] / hourStep);
        }
        fill(MINUTE, 0, 59, minuteStep, values[MINUTE] / minuteStep);
        fill(SECOND, 0, 59, secondStep, values[SECOND] / secondStep);
    }

    /**
     * Lists from, from+step, and so on up to and including to, then selects position. With step 15
     * the minute wheel lists 00, 15, 30, 45.
     */
    private void fill(int wheel, int from, int to, int step, int position) {
        ArrayList<String> items = new ArrayList<>();
        for (int value = from; value <= to; value += step) {
            // Hour, minute and second items are zero-padded, while year, month and day are not;
            // the wheel's label is appended unless centerLabel is set.
            items.add((wheel >= HOUR ? pad(value) : String.valueOf(value)) + (centerLabel ? "" : labels[wheel]));
        }
        wheels[wheel].setArrayList(items);
        wheels[wheel].setInitPosition(position);
    }

    /**
     * Adds one leading zero below 10: 5 becomes "05" and 12 stays "12".
     */
    private static String pad(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
