/*
 * Parses a JSON array of arrays into OtherInfo records, one per inner array, appending them to its
 * list.
 */
package cn.fenletro.hrbp.bean.userinfo;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.StyleConfig;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OtherList extends Entity {

    private List<OtherInfo> mOtherInfos = new ArrayList<>();

    public List<OtherInfo> getOtherInfos() {
        return mOtherInfos;
    }

    @Override
    public void setDataFromJson(JSONArray json)
            throws JSONException {
        super.setDataFromJson(json);
        for(int i=0; i<json.length(); i++) {
            // Each element must itself be an array; getJSONArray throws JSONException otherwise.
            JSONArray array = json.getJSONArray(i);
            ArrayList<SuperItem> items = StyleConfig.parseItems(array);
            OtherInfo info = new OtherInfo();
            // The record id comes from the first object's "id", 0 when absent; an empty inner
            // array leaves the id unset.
            if (array.length() > 0) {
                info.setId(array.getJSONObject(0).optInt("id"));
            }
            info.setSuperItems(items);
            mOtherInfos.add(info);
        }
    }
}
