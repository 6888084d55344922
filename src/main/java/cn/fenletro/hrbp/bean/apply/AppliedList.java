/*
 * Turns a server response into a list of finished applications, and lets each item move between
 * Android components as a Parcelable. setDataFromJson first runs the parent's parsing, then turns
 * the "data" string into AppliedItem objects. It then stamps each item with a group index, the
 * millisecond value of its finished_at text read with the pattern "yyyy-MM-dd HH:mm". getList
 * hands back that same list, so it only holds items after setDataFromJson has run.
 */
package cn.fenletro.hrbp.bean.apply;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppliedList extends ListEntityImpl<AppliedList.AppliedItem> {
    /**
     * Replaced as a whole on each setDataFromJson call, and null until the first call.
     */
    List<AppliedItem> mItemList;

    @Override
    public List<AppliedItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);

        mItemList = GsonUtils.parseJsonArray(json.optString("data"), AppliedItem.class);

        // 设置组的索引
        for (int i = 0; i < mItemList.size(); i++) {
            AppliedItem item = mItemList.get(i);
            // Items whose finished_at strings are equal get equal indexes, so the index can serve
            // as a grouping key.
            item.setGroupIndex(DateUtils.parseToMillis(item.getFinishedAt(),
                    "yyyy-MM-dd HH:mm"));
        }

    }


    /**
     * One finished application, with a selection flag and a group index kept beside the parsed
     * fields.
     */
    public static class AppliedItem extends Entity implements Parcelable {
        private boolean mSelected;
        private String number;
        private int form_id;
        private String title;
        private String proposer_name;
        private String proposer_time;
        private String avatar_url;
        private String finished_at;
        private String status;
        /**
         * Derived locally from finished_at rather than read from JSON; it stays 0 until
         * setGroupIndex runs.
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

        public String getFinishedAt() {
            return finished_at;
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

        public AppliedItem(int id, String number) {
            this.id = id;
            this.number = number;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(form_id);
            dest.writeString(title);
            dest.writeString(number);
            dest.writeString(proposer_name);
            dest.writeString(proposer_time);
            dest.writeString(avatar_url);
            dest.writeString(finished_at);
            dest.writeString(status);
        }

        public AppliedItem(Parcel source) {
            id = source.readInt();
            form_id = source.readInt();
            title = source.readString();
            number = source.readString();
            proposer_name = source.readString();
            proposer_time = source.readString();
            avatar_url = source.readString();
            finished_at = source.readString();
            status = source.readString();
        }

        /**
         * Android uses this to rebuild single items from a Parcel and to size arrays through
         * newArray.
         */
        public static final Parcelable.Creator<AppliedItem> CREATOR = new Parcelable.Creator<AppliedItem>() {
            public AppliedItem createFromParcel(Parcel source) {
                return new AppliedItem(source);
            }

            public AppliedItem[] newArray(int size) {
                return new AppliedItem[size];
            }
        };

    }
}
