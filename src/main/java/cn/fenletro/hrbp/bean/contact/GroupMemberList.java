/*
 * Holds the members of one group, parsed from a JSON array. setDataFromJson lets the base class
 * process the array, then re-serializes it and maps each element to a GroupMember through
 * GsonUtils. Members carry id, organization name, name and avatar, and they travel between Android
 * components in a Parcel that holds all four values.
 */
package cn.fenletro.hrbp.bean.contact;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群成员
 */
public class GroupMemberList extends Entity{

    /**
     * Null until setDataFromJson runs, unlike GroupList, which starts with an empty list.
     */
    List<GroupMember> mGroupMemberList;

    public List<GroupMember> getList() {
        return mGroupMemberList;
    }

    @Override
    public void setDataFromJson(JSONArray json) throws JSONException {
        super.setDataFromJson(json);
        // The array is written back to text for GsonUtils; each call replaces the previous list.
        mGroupMemberList = GsonUtils.parseJsonArray(json.toString(), GroupMember.class);
    }

    public static class GroupMember extends Entity implements Parcelable {

        private String organize_name;
        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getOrganize_name() {
            return organize_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The four values are written in this order and read back in the same order by the
            // Parcel constructor, id included.
            out.writeInt(id);
            out.writeString(organize_name);
            out.writeString(name);
            out.writeString(avatar);
        }

        public GroupMember(Parcel in) {
            id = in.readInt();
            organize_name = in.readString();
            name = in.readString();
            avatar = in.readString();
        }

        /**
         * Parcelable needs this so Android can rebuild members and member arrays.
         */
        public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
            @Override
            public GroupMember createFromParcel(Parcel in) {
                return new GroupMember(in);
            }

            @Override
            public GroupMember[] newArray(int size) {
                return new GroupMember[size];
            }
        };
    }
}
