/*
 * A form row for a time range. The SuperItem value holds the start, four extra strings describe
 * the end side, and an enabled flag controls the end half. All of it round-trips through a Parcel.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;

public class TextSelectDateItem extends SuperItem implements Parcelable, Item {

    /**
     * In the date provider, enabled decides whether the end half of the row is shown and whether a
     * chosen start is checked against the end.
     */
    @NonNull
    public boolean enabled;
    @NonNull
    public String startTime;
    @NonNull
    public String endTime;
    @NonNull
    public String startDate;
    @NonNull
    public String endDate;

    /**
     * The constructor stores the strings exactly as given; nothing here derives the date fields
     * from the time fields or checks them against each other.
     */
    public TextSelectDateItem(@NonNull String ename, @NonNull String type,
                              @NonNull String name, @NonNull String value,
                              @NonNull boolean enabled,
                              @NonNull String startTime,
                              @NonNull String endTime,
                              @NonNull String startDate,
                              @NonNull String endDate
    ) {
        super(ename, type, name, value);
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    // --- Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is superclass fields, then startTime, endTime, startDate, endDate, and
        // finally enabled as 1 or 0. The Parcel constructor below reads in exactly this order, so
        // the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<TextSelectDateItem> CREATOR
            = new Parcelable.Creator<TextSelectDateItem>() {
        @Override
        public TextSelectDateItem createFromParcel(Parcel in) {
            return new TextSelectDateItem(in);
        }

        @Override
        public TextSelectDateItem[] newArray(int size) {
            return new TextSelectDateItem[size];
        }
    };

    public TextSelectDateItem(Parcel in) {
        super(in);
        startTime = in.readString();
        endTime = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        // Any positive int reads back as true, which matches the 1 written for true.
        enabled = in.readInt() > 0;
    }
}
