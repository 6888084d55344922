/*
 * Holds one day for a date panel: its timestamp, a "yyyy-MM-dd" string, a one-character weekday
 * label, the day number and a text color, plus mutable selected and feature flags. Both
 * constructors derive the label and color from weekIndex in the same way, and differ only in the
 * weekday color and the feature flag.
 */
package cn.fenletro.hrbp.bean.manager;

import android.graphics.Color;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.DateUtils;

public class PanelDate extends Entity {
    /**
     * Indexed by weekIndex - 1, so 1 gives "日" and 7 gives "六"; a weekIndex outside 1..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] mWeekStr = {"日", "一", "二", "三", "四", "五", "六"};

    private boolean mIsSelected;
    private boolean mHasFeature;

    private long mTimeMills;
    private String mDate;
    private String mWeek;
    private String mDay;
    private int weekIndex;
    private int mColor;

    public PanelDate(long timeMills, int weekIndex, int day) {
        mTimeMills = timeMills;
        mDate = DateUtils.formatTime(timeMills, "yyyy-MM-dd");
        mWeek = mWeekStr[weekIndex - 1];
        this.weekIndex = weekIndex;
        mDay = String.valueOf(day);
        // Days 1 and 7 are gray #CCCCCC and others #333333, so weekIndex 3 yields "二" in #333333;
        // mHasFeature stays false.
        mColor = Color.parseColor(weekIndex == 1 || weekIndex == 7 ? "#CCCCCC" : "#333333");
    }

    public PanelDate(long timeMills, int weekIndex, int day, boolean hasFeature) {
        mTimeMills = timeMills;
        mDate = DateUtils.formatTime(timeMills, "yyyy-MM-dd");
        mWeek = mWeekStr[weekIndex - 1];
        this.weekIndex = weekIndex;
        mDay = String.valueOf(day);
        mColor = Color.parseColor(weekIndex == 1 || weekIndex == 7 ? "#CCCCCC" : "#FFFFFF");
        mHasFeature = hasFeature;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Switches to the second constructor's scheme, so weekdays become #FFFFFF while days 1 and 7
     * stay gray.
     */
    public void setColor() {
        mColor = Color.parseColor(weekIndex == 1 || weekIndex == 7 ? "#CCCCCC" : "#FFFFFF");
    }

    public long getTimeMills() {
        return mTimeMills;
    }

    public String getDate() {
        return mDate;
    }

    public void setWeek(String week) {
        mWeek = week;
    }

    public String getWeek() {
        return mWeek;
    }

    public String getDay() {
        return mDay;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setHasFeature(boolean hasFeature) {
        mHasFeature = hasFeature;
    }

    public boolean hasFeature() {
        return mHasFeature;
    }
}
