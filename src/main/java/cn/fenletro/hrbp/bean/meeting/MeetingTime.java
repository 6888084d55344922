/*
 * Room availability: setDataFromJson parses the "resource" array into one MeetingItem per room,
 * each carrying its existing reservations as MeetingReserve entries. Both nested types are
 * Parcelable. MeetingItem parcels its reservations as a typed list through MeetingReserve.CREATOR,
 * so the write and read orders of both types must stay in step.
 */
package cn.fenletro.hrbp.bean.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingTime extends Entity {
    /**
     * Null until setDataFromJson runs.
     */
    private List<MeetingItem> mItemList;

    public List<MeetingItem> getItemList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        // optString gives "" when "resource" is absent, and the array's JSON text when it is
        // nested.
        mItemList = GsonUtils.parseJsonArray(json.optString("resource"), MeetingItem.class);
    }

    /**
     * One room: name, location, capacity, the is_project and last_order flags, and its
     * reservations.
     */
    public static class MeetingItem extends Entity implements Parcelable {
        private String name;
        private String locate;
        private int capacity;
        private int is_project;
        private boolean last_order;

        /**
         * Initialized so that readTypedList in the Parcel constructor has a non-null list to fill.
         */
        private List<MeetingReserve> reserve = new ArrayList<>();

        /**
         * Reads id, two strings, capacity, is_project, last_order as 1 or 0, then the
         * reservations, matching the order of writeToParcel.
         */
        public MeetingItem(Parcel in) {
            id = in.readInt();
            name = in.readString();
            locate = in.readString();
            capacity = in.readInt();
            is_project = in.readInt();
            last_order = in.readInt() == 1;
            in.readTypedList(reserve, MeetingReserve.CREATOR);
        }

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
            // Only 1 counts as true; 0, 2 or any other value gives false.
            return is_project == 1;
        }

        public boolean isLastOrder() {
            return last_order;
        }

        public List<MeetingReserve> getReserveList() {
            return reserve;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(locate);
            dest.writeInt(capacity);
            dest.writeInt(is_project);
            // Written as 1 or 0 because the constructor reads it back with == 1.
            dest.writeInt(last_order ? 1 : 0);
            dest.writeTypedList(reserve);
        }

        public static final Creator<MeetingItem> CREATOR = new Creator<MeetingItem>() {
            @Override
            public MeetingItem createFromParcel(Parcel in) {
                return new MeetingItem(in);
            }

            @Override
            public MeetingItem[] newArray(int size) {
                return new MeetingItem[size];
            }
        };
    }

    /**
     * One existing reservation: title, content, date, start and end times and employee name.
     */
    public static class MeetingReserve extends Entity implements Parcelable {
        private String title;
        private String content;
        private String date;
        private String start_at;
        private String end_at;
        private String employee_name;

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the six strings are written, not id, and the Parcel constructor reads the same
            // six in this order.
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(date);
            dest.writeString(start_at);
            dest.writeString(end_at);
            dest.writeString(employee_name);
        }

        public MeetingReserve(Parcel in) {
            title = in.readString();
            content = in.readString();
            date = in.readString();
            start_at = in.readString();
            end_at = in.readString();
            employee_name = in.readString();
        }

        public static final Creator<MeetingReserve> CREATOR = new Creator<MeetingReserve>() {
            @Override
            public MeetingReserve createFromParcel(Parcel source) {
                return new MeetingReserve(source);
            }

            @Override
            public MeetingReserve[] newArray(int size) {
                return new MeetingReserve[size];
            }
        };
    }
}
