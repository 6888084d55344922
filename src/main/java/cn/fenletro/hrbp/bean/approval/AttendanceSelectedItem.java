/*
 * Carries one picked application between screens by Parcel. The constructor sets every field, and
 * only the icon can be changed afterwards. writeToParcel and the Parcel constructor must keep the
 * same order, id first as an int and then the seven strings; after any mismatch, every later field
 * is read into the wrong place.
 */
package cn.fenletro.hrbp.bean.approval;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application picked to be linked or sent on: its id, the applicant's avatar (icon), name and
 * department, the time, the title, the application number, and the type of the picking list.
 */
public class AttendanceSelectedItem implements Parcelable {

    private int id;
    private String icon;
    private String name;
    private String department;
    private String time;
    private String title;
    private String number;
    private String type;

    public AttendanceSelectedItem(int id, String icon, String name, String department, String time,
                                  String title, String number, String type) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.department = department;
        this.time = time;
        this.title = title;
        this.number = number;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A null string written with writeString
     * comes back as null.
     */
    protected AttendanceSelectedItem(Parcel in) {
        id = in.readInt();
        icon = in.readString();
        name = in.readString();
        department = in.readString();
        time = in.readString();
        title = in.readString();
        number = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(department);
        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(number);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild items from a Parcel, for example when a list of them travels in
     * an Intent as Parcelable extras.
     */
    public static final Creator<AttendanceSelectedItem> CREATOR = new Creator<AttendanceSelectedItem>() {
        @Override
        public AttendanceSelectedItem createFromParcel(Parcel in) {
            return new AttendanceSelectedItem(in);
        }

        @Override
        public AttendanceSelectedItem[] newArray(int size) {
            return new AttendanceSelectedItem[size];
        }
    };
}
