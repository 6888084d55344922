/*
 * Parses a JSON array of organisation structure nodes. The node whose parent id equals ROOT_ID is
 * kept apart as the root, and the other nodes go into the list that getList returns.
 */
package cn.fenletro.hrbp.bean;

import cn.fenletro.hrbp.bean.contact.Structure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructureList extends ListEntityImpl<Structure> {

    public static final int ROOT_ID = 0;
    /**
     * Nodes are appended on each parse and are not cleared here, so parsing twice into the same
     * instance accumulates them.
     */
    List<Structure> mStructureList = new ArrayList<>();
    // 根结构树
    private Structure mRootItem;

    public Structure getRootItem() {
        return mRootItem;
    }

    @Override
    public List<Structure> getList() {
        return mStructureList;
    }

    @Override
    public void setDataFromJson(JSONArray json) throws JSONException {
        super.setDataFromJson(json);
        for (int i = 0; i <json.length();i++){
            Structure item = new Structure();
            JSONObject jobj = json.getJSONObject(i);
            item.setDataFromJson(jobj);
            // If several nodes have parent id 0, each later one replaces the earlier as root, and
            // only the last is removed below, so the earlier ones stay in the list.
            if (item.getTree_pid() == ROOT_ID){
                mRootItem = item;
            }
            mStructureList.add(item);
        }
        // 删除root
        if (mRootItem != null) mStructureList.remove(mRootItem);
    }
}
