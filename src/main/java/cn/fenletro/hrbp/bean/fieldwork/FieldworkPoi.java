/*
 * Describes one nearby place for the field-work list and carries it by Parcel. The location is
 * stored as two doubles instead of a LatLng, and getLocation builds a new LatLng on every call, so
 * a caller cannot change the stored point through the returned object. The parcel holds name,
 * address, latitude, longitude and the checked flag, in that order.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

import com.baidu.mapapi.model.LatLng;

/**
 * A place found near the field-work position: name, address and location (bd09ll), and whether
 * it is the one checked in the list.
 */
public class FieldworkPoi extends Entity implements Parcelable {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private boolean checked;

    /**
     * location must not be null, because its coordinates are read at once.
     */
    public FieldworkPoi(String name, String address, LatLng location) {
        this.name = name;
        this.address = address;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    protected FieldworkPoi(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Any non-zero byte reads as checked, matching the 1 or 0 that writeToParcel writes.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FieldworkPoi> CREATOR = new Creator<FieldworkPoi>() {
        @Override
        public FieldworkPoi createFromParcel(Parcel in) {
            return new FieldworkPoi(in);
        }

        @Override
        public FieldworkPoi[] newArray(int size) {
            return new FieldworkPoi[size];
        }
    };
}
