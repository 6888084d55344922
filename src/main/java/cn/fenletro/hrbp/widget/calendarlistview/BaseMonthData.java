/*
 * Groups the days of one month. Its year, 0-based month, start millis and title are copied from
 * the first day in the list. The list can come from JSON through setDataFromJson, or be handed in
 * through setDays or the list constructor. Each path reads only element 0, so the first day
 * decides which month this is.
 */
package cn.fenletro.hrbp.widget.calendarlistview;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 单个月实体
 */
public class BaseMonthData extends Entity {
	/**
	 * 时间
	 */
	private long timeMillis;
	/**
	 * 年
	 */
	private int year;
	/**
	 * 月 0 - 11
	 */
	private int month;

	private String title;

	private List<BaseDayData> days;

	/**
	 * Falls back to the current time while timeMillis is still 0, that is, before any non-empty
	 * day list was set.
	 */
	public Date getDate() {
		return this.timeMillis > 0 ? new Date(this.timeMillis) : new Date();
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public String getTitle(){
        return title;
    }

	public List<BaseDayData> getDays() {
		return days;
	}

	@Override
	public void setDataFromJson(JSONArray jsonArray) throws JSONException {
		super.setDataFromJson(jsonArray);

		// Each parsed day has parseDate run on it before day 0 is read, so that day's millis and
		// month fields are filled.
		this.days = GsonUtils.parseJsonArray(jsonArray.toString(), BaseDayData.class);
		if (null != this.days) {
			for (int i = 0; i < this.days.size(); i++) {
				BaseDayData day = this.days.get(i);
				day.parseDate();
			}

			if (this.days.size() > 0) {
				BaseDayData day = this.days.get(0);
				this.timeMillis = day.getTimeMillis();
				this.month = day.getMonth();
				this.year = day.getYear();
				title = day.getYear() + "年" + (month + 1) + "月";
			}
		}
	}

	public BaseMonthData() {
	}

	/**
	 * A null list throws on size(), and an empty list keeps the previous month fields and title.
	 * For example, month 2 gives a title ending in 3月.
	 */
	public void setDays(List<BaseDayData> baseDays) {
		days = baseDays;
		if (days.size() > 0) {
			BaseDayData day = days.get(0);
			this.timeMillis = day.getTimeMillis();
			this.month = day.getMonth();
			this.year = day.getYear();
			title = day.getYear() + "年" + (month + 1) + "月";
		}
	}
    public BaseMonthData(List<BaseDayData> baseDays) {
	    days = baseDays;
	    if (days.size() > 0) {
		    BaseDayData day = days.get(0);
		    this.timeMillis = day.getTimeMillis();
		    this.month = day.getMonth();
		    this.year = day.getYear();
		    title = day.getYear() + "年" + (month + 1) + "月";
	    }
    }
}
