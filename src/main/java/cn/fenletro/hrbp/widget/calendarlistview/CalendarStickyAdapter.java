/*
 * Adapts a collection of months for a pinned-section list by giving each month two rows: an
 * even-position header, which is pinned, and an odd-position CalendarMonthView. The selected day
 * lives in this adapter and is pushed into every month view as drawing parameters on each getView.
 * A tap in a month view calls back into onDayClick here, where an optional client listener can
 * veto it. An accepted tap stores the day and calls notifyDataSetChanged, which redraws every
 * month.
 */
package cn.fenletro.hrbp.widget.calendarlistview;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.PinnedSectionListView;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class CalendarStickyAdapter extends KJAdapter implements PinnedSectionListView.PinnedSectionListAdapter,
        CalendarMonthView.OnDayClickListener {

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_HEADER = 1;

    public BaseDayData getSelectedDay() {
        return selectedDay;
    }

    private OnDayClickListener dayClickListener;
    private BaseDayData selectedDay;
    private final TypedArray attributes;

    private final Calendar calendar;
    private boolean weekBgEnabled;
    /**
     * Only recorded. The week start the views use comes from calendar.
     */
    private boolean mondayFirst;

    public CalendarStickyAdapter(final AbsListView absListView,
                                 final Collection<BaseMonthData> initWeek,
                                 final int monthLayoutRes,
                                 final TypedArray attributes) {
        super(absListView, initWeek, monthLayoutRes);
        this.attributes = attributes;
        this.calendar = Calendar.getInstance();
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.dayClickListener = onDayClickListener;
    }

    @Override
    public int getCount() {
        // Each month yields a header row and a month row, so 12 months give 24 rows.
        return super.getCount() * 2;
    }

    public BaseMonthData getMonthData(int position) {
        // Both rows of a pair map to the same month: positions 4 and 5 both give month 2.
        return (BaseMonthData) super.getItem(position / 2);
    }

    @Override
    public Object getItem(int position) {
        return getMonthData(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are headers and odd positions are month grids.
        return position % 2 == 0 ? TYPE_HEADER : TYPE_MONTH;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseMonthData baseMonthData = getMonthData(position);

        switch (getItemViewType(position)) {
            case TYPE_MONTH:
                CalendarViewHolder calendarViewHolder;
                if (convertView == null) {
                    convertView = new CalendarMonthView(g, attributes);
                    calendarViewHolder = new CalendarViewHolder(convertView, this);
                    convertView.setTag(calendarViewHolder);
                } else {
                    calendarViewHolder = (CalendarViewHolder) convertView.getTag();
                }

                final HashMap<String, Integer> drawingParams = new HashMap<String, Integer>();

                // -1 tells the month view that nothing is selected.
                int tempSelectedDayKey = -1;
                int tempSelectedMonthKey = -1;
                int tempSelectedYearKey = -1;
                if (selectedDay != null) {
                    tempSelectedDayKey = selectedDay.getDayOfMonth();
                    tempSelectedMonthKey = selectedDay.getMonth();
                    tempSelectedYearKey = selectedDay.getYear();
                }

                drawingParams.put(CalendarMonthView.KEY_WEEK_BG, weekBgEnabled ? 1 : 0);
                drawingParams.put(CalendarMonthView.KEY_SELECTED_BEGIN_YEAR, tempSelectedYearKey);
                drawingParams.put(CalendarMonthView.KEY_SELECTED_LAST_YEAR, -1);
                drawingParams.put(CalendarMonthView.KEY_SELECTED_BEGIN_MONTH, tempSelectedMonthKey);
                drawingParams.put(CalendarMonthView.KEY_SELECTED_LAST_MONTH, -1);
                drawingParams.put(CalendarMonthView.KEY_SELECTED_BEGIN_DAY, tempSelectedDayKey);
                drawingParams.put(CalendarMonthView.KEY_SELECTED_LAST_DAY, -1);
                drawingParams.put(CalendarMonthView.KEY_YEAR, baseMonthData.getYear());
                drawingParams.put(CalendarMonthView.KEY_MONTH, baseMonthData.getMonth());
                // The week start comes from the adapter's calendar, which setMondayFirst switches
                // between Sunday and Monday.
                drawingParams.put(CalendarMonthView.KEY_WEEK_START, calendar.getFirstDayOfWeek());

                // resetEvents runs first so the view drops the previous month's dots when it is
                // reused. applyParams then sets the new row count and day list.
                calendarViewHolder.monthView.resetEvents();
                calendarViewHolder.monthView.applyParams(drawingParams, baseMonthData.getDays());
                calendarViewHolder.monthView.invalidate();
                break;
            case TYPE_HEADER:
                AdapterHolder adapterHolder = AdapterHolder.a(convertView, parent, d, position);
                // The divider is hidden only for the first header, at position 0.
                adapterHolder.a(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                adapterHolder.a(R.id.tv_title_header, baseMonthData.getTitle());
                return adapterHolder.b();
        }

        return convertView;
    }

    @Override
    public void onDayClick(final CalendarMonthView view, final BaseDayData baseDayData) {
        // With no client listener, every tap the month view passes on becomes the selection. A
        // client listener returning false keeps the current selection.
        boolean canSelect = true;
        if (dayClickListener != null) { // delegate the decision to the client
            canSelect = dayClickListener.onDayClick(baseDayData);
        } //else we use the built in selection logic

        if (canSelect) {
            selectedDay = baseDayData;
            notifyDataSetChanged();
        }
    }

    public void setWeekBgEnabled(final boolean weekBgEnabled) {
        this.weekBgEnabled = weekBgEnabled;
        notifyDataSetChanged();
    }

    /**
     * Weekend coloring in the month view recognises only Sunday-first and Monday-first weeks,
     * which are the two values set here.
     */
    public void setMondayFirst(final boolean mondayFirst) {
        this.mondayFirst = mondayFirst;
        if (mondayFirst) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        notifyDataSetChanged();
    }

    public void setSelectedDay(final BaseDayData selectedDay) {
        this.selectedDay = selectedDay;
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == CalendarStickyAdapter.TYPE_HEADER;
    }

    public interface OnDayClickListener {
        /**
         * @param calendarDay
         * @return false if you want to prevent the default behaviour, true otherwise
         */
        public boolean onDayClick(final BaseDayData calendarDay);
    }

    /**
     * Configures each month view once when it is created: full-size list layout params, clickable,
     * and this adapter as its day-click listener.
     */
    public static class CalendarViewHolder {
        final CalendarMonthView monthView;

        public CalendarViewHolder(final View view,
                                  final CalendarMonthView.OnDayClickListener onDayClickListener) {
            this.monthView = (CalendarMonthView) view;
            this.monthView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.FILL_PARENT));
            this.monthView.setClickable(true);
            this.monthView.setOnDayClickListener(onDayClickListener);
        }
    }
}
