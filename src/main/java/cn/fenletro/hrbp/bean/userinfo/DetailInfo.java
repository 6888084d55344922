/*
 * Holds a list of display items parsed from a JSON array: the base entity parsing runs first, then
 * the list is replaced with what StyleConfig builds from the same array.
 */
package cn.fenletro.hrbp.bean.userinfo;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.StyleConfig;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailInfo extends Entity {

    private ArrayList<SuperItem> mSuperItems = new ArrayList<>();

    public ArrayList<SuperItem> getSuperItems() {
        return mSuperItems;
    }

    @Override
    public void setDataFromJson(JSONArray json) throws JSONException {
        super.setDataFromJson(json);
        mSuperItems = StyleConfig.parseItems(json);
    }
}
