/*
 * Adds no state of its own; both setDataFromJson overloads, for an object and for an array, only
 * hand the input to Entity.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkMore extends Entity {
    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
    }

    @Override
    public void setDataFromJson(JSONArray jsonArray) throws JSONException {
        super.setDataFromJson(jsonArray);
    }
}
