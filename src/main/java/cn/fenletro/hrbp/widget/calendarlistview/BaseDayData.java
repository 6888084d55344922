/*
 * Holds one calendar day: a yyyy-MM-dd text and a shift label, from which the constructor or
 * parseDate derives epoch millis and the year, month and day fields that the month and list
 * classes read. The selected flag is plain state set from outside.
 */
package cn.fenletro.hrbp.widget.calendarlistview;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日历 天
 */
public class BaseDayData extends Entity {
	/**
	 * 是否选中状态，是会被标记
	 */
	private boolean selected;
	/**
	 * 时间
	 */
	private long timeMillis;
	/**
	 * 年
	 */
	private int year;
	/**
	 * 月
	 */
	private int month;
	/**
	 * 日
	 */
	private int dayOfMonth;
	/**
	 * 序列
	 */
	private int index;

	private String shift;
	private String note;

	private String dateText;// yyyy-MM-dd

	@Override
	public void setDataFromJson(JSONArray jsonArray) throws JSONException {
		super.setDataFromJson(jsonArray);
	}

	/**
	 * Fills timeMillis, year, month and dayOfMonth from dateText using the default calendar. The
	 * month follows Calendar and is 0-based, so a text for March 5 gives month 2 and dayOfMonth 5.
	 */
	public void parseDate() {
		// 日期
		timeMillis = DateUtils.parseToMillis(dateText, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	}



	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getShift() {
		return shift;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public Date getDate() {
		return new Date(this.timeMillis);
	}

	public String getDateText() {
		return dateText;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public BaseDayData(String dateText, String shift) {
		this.dateText = dateText;
		this.shift =shift;
		parseDate();
	}
}
