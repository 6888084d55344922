/*
 * Shows a calendar of field-work days, marking each date from the given list. startPage passes the
 * range and a list of yyyy-MM-dd date strings as intent extras. initView writes the period above
 * the calendar, then initCalendar builds one or two months of day cells for CalendarListView and
 * selects the days that match. Day taps go to a listener that returns false for every day.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.calendarlistview.BaseDayData;
import cn.fenletro.hrbp.widget.calendarlistview.BaseMonthData;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarListView;
import cn.fenletro.hrbp.widget.calendarlistview.CalendarStickyAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 外勤天数日历
 *
 */
public class FieldWorkOutDaysFragment extends LsBaseFragment {

	public static final String KEY_RANGE = "range",
							   KEY_DATE = "date";
	private StatisticalRange range;
	private List<String> dates;
	@BindView(id = R.id.tv_time)
	private TextView mTvTime;
	@BindView(id = R.id.calendar_view)
	private CalendarListView mCalendarView;

	public static void startPage(Activity activity, Parcelable range, List<String> dates) {
		Map<String, Object> params = new HashMap<>();
		params.put(KEY_RANGE, range);
		params.put(KEY_DATE, dates);
		LsSimpleBackActivity.start(activity, params, SimpleBackPage.FIELDWORK_OUT_DAYS);
	}

	@Override
	protected void readArguments() {
		dates = getActivityIntent().getStringArrayListExtra(KEY_DATE);
		range = getActivityIntent().getParcelableExtra(KEY_RANGE);
		// A missing range becomes an empty StatisticalRange, so initView can still read its type.
		if (range == null) {
			range = new StatisticalRange();
		}
		super.readArguments();
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		// Type 1 shows the formatted start-to-end range and type 2 the month; for any other type
		// the time text keeps whatever the layout gives it.
		switch (range.getType()) {
			case 1:
				mTvTime.setText(DateUtils.formatDateRange(range.getDateStart(), range.getDateEnd()));
				break;
			case 2:
				mTvTime.setText(range.getMonth());
				break;
		}
		initCalendar();
	}

	private void initCalendar() {
		// A null or empty list leaves the calendar without data.
		if (dates == null || dates.size() <= 0) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int maxMonth = 1;
		String firstDate = dates.get(0);
		// Only the first two dates decide the span: if they fall in different months, two months
		// are built, otherwise one.
		if (dates.size() > 1) {
			calendar.setTimeInMillis(DateUtils.parseToMillis(firstDate, "yyyy-MM-dd"));
			int month = calendar.get(Calendar.MONTH);
			calendar.setTimeInMillis(DateUtils.parseToMillis(dates.get(1), "yyyy-MM-dd"));
			if (month != calendar.get(Calendar.MONTH)) {
				maxMonth = 2;
			}
		}
		calendar.setTimeInMillis(DateUtils.parseToMillis(firstDate, "yyyy-MM-dd"));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to the last day of the previous month, so the first add in the loop lands on
		// day 1 of the first date's month.
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		ArrayList<BaseMonthData> dataList = new ArrayList<>();
		ArrayList<BaseDayData> monthList = new ArrayList<>();
		int pos = 0;
		for (int i = 0; i < 365; i++) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
				// Worked example with maxMonth 1: day 1 of the first month drops it to 0 and the
				// loop goes on, and day 1 of the next month drops it to -1 and stops the loop, so
				// exactly one month is built. With 2, the loop stops on day 1 of the third month.
				if (--maxMonth < 0) {
					break;
				}
				monthList = new ArrayList<>();
			}
			BaseDayData day = new BaseDayData(DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd"), "");
			// Dates are matched in list order with a single cursor, so they must be ascending and
			// in yyyy-MM-dd form; a date that is never reached stops every later date from being
			// selected.
			if (pos < dates.size() && day.getDateText().equals(dates.get(pos))) {
				day.setSelected(true);
				pos++;
			}
			day.parseDate();
			monthList.add(day);
			// 到月末时加入该月数据
			switch (calendar.get(Calendar.MONTH)) {
				case Calendar.JANUARY:
				case Calendar.MARCH:
				case Calendar.MAY:
				case Calendar.JULY:
				case Calendar.AUGUST:
				case Calendar.OCTOBER:
				case Calendar.DECEMBER:
					if (calendar.get(Calendar.DAY_OF_MONTH) == 31) {
						BaseMonthData monthData = new BaseMonthData();
						monthData.setDays(monthList);
						dataList.add(monthData);
					}
					break;
				case Calendar.FEBRUARY:
					if (calendar.get(Calendar.DAY_OF_MONTH) == 28) {
						BaseMonthData monthData = new BaseMonthData();
						monthData.setDays(monthList);
						dataList.add(monthData);
					}
					break;
				case Calendar.APRIL:
				case Calendar.JUNE:
				case Calendar.SEPTEMBER:
				case Calendar.NOVEMBER:
					if (calendar.get(Calendar.DAY_OF_MONTH) == 30) {
						BaseMonthData monthData = new BaseMonthData();
						monthData.setDays(monthList);
						dataList.add(monthData);
					}
					break;
			}
		}
		mCalendarView.setWeekVisible(false);
		// For range type 1, the start date is passed along and week mode is turned on.
		if (range.getType() == 1) {
			mCalendarView.setData(dataList, new BaseDayData(range.getDateStart(), ""));
			mCalendarView.setIsWeek(true);
		} else {
			mCalendarView.setData(dataList, null);
		}
		mCalendarView.setOnDayClickListener(new CalendarStickyAdapter.OnDayClickListener() {
			@Override
			public boolean onDayClick(BaseDayData dayData) {
				return false;
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fieldwork_out_days;
	}
}
