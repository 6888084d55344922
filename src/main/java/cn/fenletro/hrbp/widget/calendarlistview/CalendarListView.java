/*
 * Shows a vertically scrolling calendar of months in a pinned-section list, with two list
 * positions per month. When the user scrolls near either end, it extends the month list by twelve
 * months. The adapter renders the same months list, so rows are added by changing it and calling
 * notifyDataSetChanged. setData swaps in a fixed list and a new adapter and turns that loading
 * off.
 */
package cn.fenletro.hrbp.widget.calendarlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.PinnedSectionListView;
import cn.fenletro.hrbp.utils.DateUtils;

import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarListView extends LinearLayout {
	private PinnedSectionListView listView;// 日期listview
	private CalendarStickyAdapter adapter;// 日期adapter
	private TypedArray styleAttrs;
	/**
	 * This is the same list instance the adapter renders. It is ascending by month, which the
	 * scroll and selection position arithmetic depend on.
	 */
	private ArrayList<BaseMonthData> months = new ArrayList<>();
	private boolean loadMoreEnabled = true;
	private ViewGroup weekLayout;
	private View firstWeekDayView;
	private View secondWeekDayView;
	private boolean firstIsMonday;

	public void setOnDayClickListener(CalendarStickyAdapter.OnDayClickListener listener) {
		if (adapter != null) {
			adapter.setOnDayClickListener(listener);
		}
	}

	public CalendarListView(Context context) {
		this(context, null);
	}

	public CalendarListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		View view = View.inflate(context, R.layout.v_calendar_list, this);
		weekLayout = (ViewGroup) view.findViewById(R.id.ll_week);
		firstWeekDayView = view.findViewById(R.id.tv_week_day1);
		secondWeekDayView = view.findViewById(R.id.tv_week_day2);
		listView = (PinnedSectionListView) view.findViewById(R.id.lv_calendar_list);
		// 获取xml配置属性
		styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.CalendarListView);

		// Going six months back, plus buildMonthsAfter's first step, gives the current month minus
		// five through plus six. Position 10 is month index 5, so the list opens on the current
		// month.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -6);
		months = buildMonthsAfter(calendar.getTime());
		// 添加数据
		adapter = new CalendarStickyAdapter(listView, months, R.layout.item_calendar_sticky, styleAttrs);
		listView.setAdapter(adapter);
		listView.setShadowVisible(false);
		listView.setSelection(10);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (loadMoreEnabled) {
					// Within four rows of the top, this prepends the twelve months before the
					// first one. It then jumps to position 24 (12 months × 2 rows) so the same
					// month stays in view. It stops once the first month's year is before 1990.
					if (firstVisibleItem < 4) {
						// 向上
						BaseMonthData month = months.get(0);
						if (month.getYear() < 1990) {
							return;
						} else {
							// The deprecated Date constructor offsets the year by 1900 and takes a
							// 0-based month, so this gives the 1st of the stored month.
							Date date = new Date(month.getYear() - 1900, month.getMonth(), 1);
							ArrayList<BaseMonthData> addMonths = buildMonthsBefore(date);
							months.addAll(0, addMonths);
							adapter.notifyDataSetChanged();
							listView.setSelection(12 * 2);
						}
					} else {
						// Within four rows of the end, this appends the twelve months after the
						// last one.
						if (firstVisibleItem + visibleItemCount + 4 > totalItemCount) {
							// 向下
							BaseMonthData month = months.get(months.size() - 1);
							Date date = new Date(month.getYear() - 1900, month.getMonth(), 1);
							ArrayList<BaseMonthData> addMonths = buildMonthsAfter(date);
							months.addAll(addMonths);
							adapter.notifyDataSetChanged();
							Logger.a((Object) "计算加载更多日期------------------");
						}
					}
				}
			}
		});
	}

	public void setWeekVisible(boolean visible) {
		weekLayout.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setSelectDay(final BaseDayData day) {
		adapter.setSelectedDay(day);
		if (day != null && months != null && months.size() > 0) {
			// This is the month index of the first visible row, since each month takes two
			// positions. For example, first visible row 7 is month 3.
			int index = listView.getFirstVisiblePosition() / 2;
			if (index < months.size()) {
				BaseMonthData monthData = months.get(index);
				final int position;
				int month = DateUtils.getMonthsBetween(monthData.getTimeMillis(), day.getTimeMillis());
				position = (index + month) * 2;
				// For a day before that month, this steps back two positions per month from the
				// current row, clamped at 0. Otherwise it jumps to the day's month rows. Both
				// moves are posted so they run later on the UI thread, after an adapter just set
				// by setData.
				if (day.getTimeMillis() - months.get(index).getTimeMillis() < 0){
					int count = listView.getFirstVisiblePosition() - month * 2;
					if (count < 0){
						count = 0;
					}
					final int newPosition = count;
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.requestFocusFromTouch();
							listView.setSelection(newPosition);
						}
					});

				}else {
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.requestFocusFromTouch();
							listView.setSelection(position);
						}
					});

				}
			}
		}
	}

	public BaseDayData getSelectDay() {
		return adapter.getSelectedDay();
	}

	/**
	 * Going back 13 months, then adding one before each of the 12 passes, yields the twelve months
	 * before the given month in ascending order. A date in month M gives M-12 through M-1.
	 */
	private ArrayList<BaseMonthData> buildMonthsBefore(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, -13);

		ArrayList<BaseMonthData> endMonths = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			BaseMonthData monthData;
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			ArrayList<BaseDayData> days = new ArrayList<>();
			int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Day 1 is used as set, then cal steps one day per pass. It ends on the month's last
			// day, and the next month step resets it to the 1st.
			for (int j = 0; j < maxDay; j++) {
				BaseDayData dayData;
				if (j > 0) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				dayData = new BaseDayData(sdf.format(new Date(cal.getTimeInMillis())),"班");
				days.add(dayData);
			}
			monthData = new BaseMonthData();
			monthData.setDays(days);
			endMonths.add(monthData);
		}
		return endMonths;
	}

	/**
	 * Builds the twelve months after the given month in ascending order, so month M gives M+1
	 * through M+12.
	 */
	private ArrayList<BaseMonthData> buildMonthsAfter(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		ArrayList<BaseMonthData> endMonths = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			ArrayList<BaseDayData> days = new ArrayList<>();
			int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int j = 0; j < maxDay; j++) {
				BaseDayData dayData;
				if (j > 0) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				dayData = new BaseDayData(sdf.format(new Date(cal.getTimeInMillis())),"班");
				days.add(dayData);
			}
			endMonths.add(new BaseMonthData(days));
		}
		return endMonths;
	}

	/**
	 * 设置加载数据
	 */
	public void setData(ArrayList<BaseMonthData> months, BaseDayData selectedDate) {
		// The listener, week background and Monday-first settings set earlier stay on the replaced
		// adapter and are not passed to the new one here, so apply them after this call.
		loadMoreEnabled = false;
		this.months = months;
		adapter = new CalendarStickyAdapter(listView, this.months, R.layout.item_calendar_sticky, styleAttrs);
		listView.setAdapter(adapter);
		setSelectDay(selectedDate);
	}

	public void setIsWeek(boolean isWeek) {
		adapter.setWeekBgEnabled(isWeek);
	}

	/**
	 * Shows one of the two week-header first-day views and tells the adapter which day starts the
	 * week.
	 */
	public  void setFirstIsMonday(boolean isMonday){
		firstIsMonday =isMonday;
		if (firstIsMonday){
			firstWeekDayView.setVisibility(GONE);
			secondWeekDayView.setVisibility(VISIBLE);
		}else{
			secondWeekDayView.setVisibility(GONE);
			firstWeekDayView.setVisibility(VISIBLE);
		}
		adapter.setMondayFirst(isMonday);
	}
}
