/*
 * Holds the approvals still waiting for the current user. setDataFromJson lets the base class read
 * the response, maps its "data" array to ApprovingItem objects through GsonUtils, then sets each
 * item's group index from its received time. Unlike the other two approval lists, these items have
 * no status field and cannot be put in a Parcel.
 */
package cn.fenletro.hrbp.bean.approval;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovingList extends ListEntityImpl<ApprovingList.ApprovingItem> {

    /**
     * Null before setDataFromJson; replaced, not extended, on each call.
     */
    List<ApprovingItem> mItemList = null;

    @Override
    public List<ApprovingItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        // Base fields are read before the item array.
        super.setDataFromJson(json);
        mItemList = GsonUtils.parseJsonArray(json.optString("data"), ApprovingItem.class);
        for(int i = 0; i < mItemList.size(); i++) {
            ApprovingItem item = mItemList.get(i);
            // The index is DateUtils.parseToMillis of received_at with pattern yyyy-MM-dd HH:mm,
            // so equal received_at strings give equal indexes.
            item.setGroupIndex(DateUtils.parseToMillis(item.getReceivedAt(), "yyyy-MM-dd HH:mm"));
        }
    }

    public static class ApprovingItem extends Entity {

        /**
         * UI selection state, changed only through setSelected.
         */
        private boolean mSelected;

        private int form_id;
        private String title;
        private String number;
        private String proposer_name;
        private String proposer_time;
        private String avatar_url;
        private String received_at;

        /**
         * Written by ApprovingList after parsing and otherwise 0.
         */
        private long mGroupIndex;

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }

        public int getForm_id() {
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

        public long getGroupIndex() {
            return mGroupIndex;
        }

        public void setGroupIndex(long groupIndex) {
            mGroupIndex = groupIndex;
        }
    }
}
