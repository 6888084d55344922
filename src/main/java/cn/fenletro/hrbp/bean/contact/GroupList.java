/*
 * Holds the chat groups parsed from a JSON array. setDataFromJson lets the base class process the
 * array, then writes it back to text and maps each element to a Group through GsonUtils, replacing
 * the previous list. Each Group carries id, name, avatar, type and num strings plus an in-memory
 * selection flag.
 */
package cn.fenletro.hrbp.bean.contact;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群组
 */
public class GroupList extends ListEntityImpl<GroupList.Group> {

    /**
     * Starts as an empty list, so getList returns an empty list rather than null before
     * setDataFromJson runs.
     */
    List<Group> mGroupList = new ArrayList<>();

    @Override
    public List<Group> getList() {
        return mGroupList;
    }

    @Override
    public void setDataFromJson(JSONArray json) throws JSONException {
        super.setDataFromJson(json);
        // The array goes back to a string because parseJsonArray takes JSON text; the result
        // replaces the earlier list.
        mGroupList = GsonUtils.parseJsonArray(json.toString(), Group.class);
    }

    public static class Group extends Entity {

        /**
         * These fields are public as well as exposed through getters, so callers can change them
         * directly.
         */
        public String group_id;
        public String group_name;
        public String group_avatar;
        public String group_type;
        public String num;
        /**
         * Not a constructor argument; it starts false and changes through setSelected.
         */
        private boolean mSelected;

        public Group(String group_id, String group_name, String group_avatar, String group_type, String num) {
            this.group_id = group_id;
            this.group_name = group_name;
            this.group_avatar = group_avatar;
            this.group_type = group_type;
            this.num = num;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_avatar() {
            return group_avatar;
        }

        public String getGroup_type() {
            return group_type;
        }

        public String getNum() {
            return num;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }
    }
}
