/*
 * Describes the range a field-work statistic covers: an int type plus date, start date, end date
 * and month strings. It can be built empty and filled by setters, built in one call, or rebuilt
 * from a Parcel, since it implements Parcelable.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

/**
 * 外勤 统计 统计范围
 *
 */
public class StatisticalRange extends Entity implements Parcelable{

  /**
   * Static CREATOR field that the Android Parcelable mechanism uses to rebuild instances and
   * arrays.
   */
  public static final Parcelable.Creator<StatisticalRange> CREATOR = new Parcelable.Creator<StatisticalRange>() {

    @Override
    public StatisticalRange createFromParcel(Parcel source) {
      return new StatisticalRange(source);
    }

    @Override
    public StatisticalRange[] newArray(int size) {
      return new StatisticalRange[size];
    }
  };

  private int mType;
  private String mDate;
  private String mDateStart;
  private String mDateEnd;
  private String mMonth;

  /**
   * Leaves type at 0 and every string null until the setters run.
   */
  public StatisticalRange() {
  }

  public StatisticalRange(int type, String date, String dateStart, String dateEnd, String month) {
    mType = type;
    mDate = date;
    mDateStart = dateStart;
    mDateEnd = dateEnd;
    mMonth = month;
  }

  public int getType() {
    return mType;
  }

  public void setType(int type) {
    this.mType = type;
  }

  public String getDate() {
    return mDate;
  }

  public void setDate(String date) {
    this.mDate = date;
  }

  public String getDateStart() {
    return mDateStart;
  }

  public void setDateStart(String dateStart) {
    this.mDateStart = dateStart;
  }

  public String getDateEnd() {
    return mDateEnd;
  }

  public void setDateEnd(String dateEnd) {
    this.mDateEnd = dateEnd;
  }

  public String getMonth() {
    return mMonth;
  }

  public void setMonth(String month) {
    this.mMonth = month;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is type, date, start, end, month. The Parcel constructor reads in exactly this
    // order, so both must change together.
    dest.writeInt(mType);
    dest.writeString(mDate);
    dest.writeString(mDateStart);
    dest.writeString(mDateEnd);
    dest.writeString(mMonth);
  }

  /**
   * Reads in the order writeToParcel wrote; any string written as null comes back as null.
   */
  public StatisticalRange(Parcel source) {
    mType = source.readInt();
    mDate = source.readString();
    mDateStart = source.readString();
    mDateEnd = source.readString();
    mMonth = source.readString();
  }
}
