/*
 * One bookable room: id, name, location, capacity and an is_project flag. MeetingResource lists
 * these, and MeetingDetail holds one as its room and parcels it through writeParcelable.
 * writeToParcel and the Parcel constructor must therefore keep the same field order.
 */
package cn.fenletro.hrbp.bean.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

public class ResourceItem extends Entity implements Parcelable {
    private String name;
    private String locate;
    private int capacity;
    private int is_project;

    public String getName() {
        return name;
    }

    public String getLocate() {
        return locate;
    }

    public int getCapacity() {
        return capacity;
    }

    public boolean isProject() {
        // True only for 1.
        return is_project == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, name, locate, capacity, is_project; the Parcel constructor reads in exactly
        // this order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(locate);
        dest.writeInt(capacity);
        dest.writeInt(is_project);
    }

    /**
     * Reading out of writeToParcel's order would shift every value after the first mismatch.
     */
    public ResourceItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        locate = in.readString();
        capacity = in.readInt();
        is_project = in.readInt();
    }

    public static final Creator<ResourceItem> CREATOR = new Creator<ResourceItem>() {
        @Override
        public ResourceItem createFromParcel(Parcel source) {
            return new ResourceItem(source);
        }

        @Override
        public ResourceItem[] newArray(int size) {
            return new ResourceItem[size];
        }
    };
}
