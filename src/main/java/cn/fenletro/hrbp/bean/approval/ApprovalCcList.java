/*
 * Holds the approvals copied to the current user. setDataFromJson lets the base class read the
 * response first, then turns its "data" array into ApprovalCcItem objects through GsonUtils and
 * stamps each item with a group index taken from its received time. getList returns that same
 * list, so it is null until setDataFromJson has run. Each item also keeps an in-memory selection
 * flag and can be passed through an Android Parcel, but only its server fields travel in the
 * Parcel.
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

/**
 * 抄送我的审批
 */
public class ApprovalCcList extends ListEntityImpl<ApprovalCcList.ApprovalCcItem>{

    /**
     * Null until setDataFromJson assigns it; each call replaces the whole list instead of
     * appending to it.
     */
    List<ApprovalCcItem> mItemList = null;

    @Override
    public List<ApprovalCcItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        // The base class handles the shared response fields before the item array is read.
        super.setDataFromJson(json);
        mItemList = GsonUtils.parseJsonArray(json.optString("data"), ApprovalCcItem.class);
        // The loop runs once for each parsed item and changes only that item's group index.
        for(int i = 0; i < mItemList.size(); i++) {
            ApprovalCcItem item = mItemList.get(i);
            // The index is the long that DateUtils.parseToMillis returns for received_at with the
            // pattern yyyy-MM-dd HH:mm, so two items with identical received_at strings get equal
            // indexes.
            item.setGroupIndex(DateUtils.parseToMillis(item.getReceivedAt(), "yyyy-MM-dd HH:mm"));
        }
    }

    public static class ApprovalCcItem extends Entity implements Parcelable {

        /**
         * Selection state that lives only in memory; it is neither parceled nor set by the parsing
         * loop.
         */
        private boolean mSelected;

        private int form_id;
        private String title;
        private String number;
        private String proposer_name;
        private String proposer_time;
        private String avatar_url;
        private String received_at;
        private String status;

        /**
         * Set by the owning list after parsing and not parceled, so a copy rebuilt from a Parcel
         * reports 0.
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

        public String getReceivedAt() {
            return received_at;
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
         * Only id and number are filled; the other server fields stay null or 0.
         */
        public ApprovalCcItem(int id, String number) {
            this.id = id;
            this.number = number;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // This order is the Parcel layout: the Parcel constructor must read the same nine
            // values in the same order, or each value lands in the wrong field.
            out.writeInt(id);
            out.writeInt(form_id);
            out.writeString(title);
            out.writeString(number);
            out.writeString(proposer_name);
            out.writeString(proposer_time);
            out.writeString(avatar_url);
            out.writeString(received_at);
            out.writeString(status);
        }

        public ApprovalCcItem(Parcel in) {
            id = in.readInt();
            form_id = in.readInt();
            title = in.readString();
            number = in.readString();
            proposer_name = in.readString();
            proposer_time = in.readString();
            avatar_url = in.readString();
            received_at = in.readString();
            status = in.readString();
        }

        /**
         * Lets Android rebuild single items and item arrays from a Parcel, as Parcelable requires.
         */
        public static final Creator<ApprovalCcItem> CREATOR = new Creator<ApprovalCcItem>() {
            @Override
            public ApprovalCcItem createFromParcel(Parcel in) {
                return new ApprovalCcItem(in);
            }

            @Override
            public ApprovalCcItem[] newArray(int size) {
                return new ApprovalCcItem[size];
            }
        };
    }
}
