/*
 * Full detail of one meeting: text fields, adjust and cancel flags, the booked room and the joined
 * contacts. It is filled either from JSON by setDataFromJson or from a Parcel. writeToParcel and
 * the Parcel constructor must keep exactly the same field order, so an instance passes between
 * Android components intact. The room getters return defaults when there is no room.
 */
package cn.fenletro.hrbp.bean.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetail extends Entity implements Parcelable {
    private String title;
    private String content;
    private String date;
    private String start_at;
    private String end_at;
    private String employee_name;
    private String status_name;
    private String status;
    private boolean is_adjust;
    private boolean is_cancel;

    private ResourceItem mResourceItem;
    /**
     * Initialized here so that readTypedList in the Parcel constructor has a non-null list to
     * fill; field initializers run before the constructor body.
     */
    private List<ContactList.Contact> mJoinList = new ArrayList<>();

    public MeetingDetail() {
    }

    /**
     * Reads in writeToParcel's order: id, eight strings, two ints for the flags, the room, then
     * the contacts. A new field must go at the same position in both methods.
     */
    public MeetingDetail(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        date = in.readString();
        start_at = in.readString();
        end_at = in.readString();
        employee_name = in.readString();
        status_name = in.readString();
        status = in.readString();
        // The flags travel as ints, 1 for true and 0 for false.
        is_adjust = in.readInt() == 1;
        is_cancel = in.readInt() == 1;
        // The class loader lets Android find ResourceItem.CREATOR; a null written by
        // writeParcelable comes back as null.
        mResourceItem = in.readParcelable(ResourceItem.class.getClassLoader());
        in.readTypedList(mJoinList, ContactList.Contact.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getStatus() {
        return status;
    }

    public boolean isAdjust() {
        return is_adjust;
    }

    public boolean isCancel() {
        return is_cancel;
    }

    public List<ContactList.Contact> getJoinList() {
        return mJoinList;
    }

    public int getRoomId() {
        // A missing room yields 0, "" or false instead of a NullPointerException.
        return mResourceItem == null ? 0 : mResourceItem.getId();
    }

    public String getRoomName() {
        return mResourceItem == null ? "" : mResourceItem.getName();
    }

    public String getRoomLocation() {
        return mResourceItem == null ? "" : mResourceItem.getLocate();
    }

    public int getRoomCapacity() {
        return mResourceItem == null ? 0 : mResourceItem.getCapacity();
    }

    public boolean isRoomProject() {
        return mResourceItem == null ? false : mResourceItem.isProject();
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        // Sets id directly instead of calling super.setDataFromJson; optInt and optBoolean give 0
        // and false for absent keys.
        id = json.optInt("id");
        title = json.optString("title");
        content = json.optString("content");
        date = json.optString("date");
        start_at = json.optString("start_at");
        end_at = json.optString("end_at");
        employee_name = json.optString("employee_name");
        status_name = json.optString("status_name");
        status = json.optString("status");
        is_adjust = json.optBoolean("is_adjust");
        is_cancel = json.optBoolean("is_cancel");
        // Replaces the initial list with whatever GsonUtils returns for "joins".
        mJoinList = GsonUtils.parseJsonArray(json.optString("joins"), ContactList.Contact.class);
        // "room" is parsed as a single ResourceItem, which is the source for all the room getters.
        mResourceItem = GsonUtils.fromJson2(json.optString("room"), ResourceItem.class);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(start_at);
        dest.writeString(end_at);
        dest.writeString(employee_name);
        dest.writeString(status_name);
        dest.writeString(status);
        dest.writeInt(is_adjust ? 1 : 0);
        dest.writeInt(is_cancel ? 1 : 0);
        dest.writeParcelable(mResourceItem, flags);
        dest.writeTypedList(mJoinList);
    }

    public static final Parcelable.Creator<MeetingDetail> CREATOR = new Parcelable.Creator<MeetingDetail>() {
        public MeetingDetail createFromParcel(Parcel in) {
            return new MeetingDetail(in);
        }

        public MeetingDetail[] newArray(int size) {
            return new MeetingDetail[size];
        }

    };
}
