/*
 * Turns a server response into a list of applications still in progress. After the parent's
 * parsing, the "data" string becomes ApplyingItem objects. Each item gets a group index equal to
 * its proposer_time in milliseconds, read with the pattern "yyyy-MM-dd HH:mm". getList returns
 * that list, and it is null before setDataFromJson runs.
 */
package cn.fenletro.hrbp.bean.apply;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyingList extends ListEntityImpl<ApplyingList.ApplyingItem> {
    List<ApplyingItem> mItemList;

    @Override
    public List<ApplyingItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);


        mItemList = GsonUtils.parseJsonArray(json.optString("data"), ApplyingItem.class);

        // 设置组的索引
        for (int i = 0; i < mItemList.size(); i++) {
            ApplyingItem item = mItemList.get(i);
            // Groups items by when they were submitted, while the finished list groups by finish
            // time.
            item.setGroupIndex(DateUtils.parseToMillis(item.getProposerTime(),
                    "yyyy-MM-dd HH:mm"));
        }

    }


    /**
     * Unlike the finished item, this class is not Parcelable. It carries status_text in place of
     * finished_at and status.
     */
    public static class ApplyingItem extends Entity {
        private boolean mSelected;
        private String number;
        private int form_id;
        private String title;
        private String proposer_name;
        private String proposer_time;
        private String avatar_url;
        private String status_text;
        /**
         * Set only through setGroupIndex, and 0 until setDataFromJson computes it.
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

        public String getStatusText() {
            return status_text;
        }

        public long getGroupIndex() {
            return mGroupIndex;
        }

        public void setGroupIndex(long groupIndex) {
            mGroupIndex = groupIndex;
        }
    }
}
