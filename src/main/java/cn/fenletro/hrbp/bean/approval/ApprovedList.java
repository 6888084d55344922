/*
 * Holds the approvals the current user has already audited. setDataFromJson lets the base class
 * process the response, then maps its "data" array to ApprovedItem objects with GsonUtils and
 * gives each item a group index computed from its audit time. getList hands out that list
 * directly, so it is null before the first parse. Items carry an in-memory selection flag and
 * implement Parcelable, though the selection flag and the group index are left out of the Parcel.
 */
package cn.fenletro.hrbp.bean.approval;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedList extends ListEntityImpl<ApprovedList.ApprovedItem> {

    /**
     * Null until setDataFromJson runs; every call replaces the list rather than adding to it.
     */
    List<ApprovedItem> mItemList = null;

    @Override
    public List<ApprovedItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        // Shared response fields are handled by the base class before the array is read.
        super.setDataFromJson(json);
        mItemList = GsonUtils.parseJsonArray(json.optString("data"), ApprovedItem.class);
        for(int i = 0; i < mItemList.size(); i++) {
            ApprovedItem item = mItemList.get(i);
            // Grouping here keys on audited_at, not received_at: the index is
            // DateUtils.parseToMillis of audited_at with pattern yyyy-MM-dd HH:mm, so items with
            // the same audited_at text share an index.
            item.setGroupIndex(DateUtils.parseToMillis(item.getAuditedAt(), "yyyy-MM-dd HH:mm"));
        }
    }

    public static class ApprovedItem extends Entity implements Parcelable {

        /**
         * Selection state for the UI; it is not filled by the parse loop and not parceled.
         */
        private boolean mSelected;

        private int form_id;
        private String title;
        private String number;
        private String proposer_name;
        private String proposer_time;
        private String avatar_url;
        private String audited_at;
        private String status;

        /**
         * Filled by ApprovedList after parsing; a copy rebuilt from a Parcel has 0 here.
         */
        private long mGroupIndex;

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }

        public int getFormId() {
            return form_id;
        }

        public String getTitle() {
            return title;
        }

        public String getNumber() {
            return number;
        }

        public String getProposerName() {
            return proposer_name;
        }

        public String getProposerTime() {
            return proposer_time;
        }

        public String getAvatarUrl() {
            return avatar_url;
        }

        public String getAuditedAt() {
            return audited_at;
        }

        public String getStatus() {
            return status;
        }

        public long getGroupIndex() {
            return mGroupIndex;
        }

        public void setGroupIndex(long groupIndex) {
            mGroupIndex = groupIndex;
        }

        /**
         * Sets only id and number; every other server field is null or 0.
         */
        public ApprovedItem(int id, String number) {
            this.id = id;
            this.number = number;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Nine values in a fixed order that the Parcel constructor mirrors; reordering one
            // side without the other shifts every later field.
            out.writeInt(id);
            out.writeInt(form_id);
            out.writeString(title);
            out.writeString(number);
            out.writeString(proposer_name);
            out.writeString(proposer_time);
            out.writeString(avatar_url);
            out.writeString(audited_at);
            out.writeString(status);
        }

        public ApprovedItem(Parcel in) {
            id = in.readInt();
            form_id = in.readInt();
            title = in.readString();
            number = in.readString();
            proposer_name = in.readString();
            proposer_time = in.readString();
            avatar_url = in.readString();
            audited_at = in.readString();
            status = in.readString();
        }

        /**
         * Required by Parcelable so Android can recreate items and item arrays from a Parcel.
         */
        public static final Creator<ApprovedItem> CREATOR = new Creator<ApprovedItem>() {
            @Override
            public ApprovedItem createFromParcel(Parcel in) {
                return new ApprovedItem(in);
            }

            @Override
            public ApprovedItem[] newArray(int size) {
                return new ApprovedItem[size];
            }
        };
    }
}
