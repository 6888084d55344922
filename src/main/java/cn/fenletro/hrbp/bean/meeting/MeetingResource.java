/*
 * List of bookable rooms: setDataFromJson parses the "data" array into ResourceItem entries that
 * getList returns.
 */
package cn.fenletro.hrbp.bean.meeting;

import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingResource extends ListEntityImpl<ResourceItem> {
    List<ResourceItem> mItemList;

    @Override
    public List<ResourceItem> getList() {
        // Null until setDataFromJson has run.
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        String data = json.optString("data");
        mItemList = GsonUtils.parseJsonArray(data, ResourceItem.class);
    }
}
