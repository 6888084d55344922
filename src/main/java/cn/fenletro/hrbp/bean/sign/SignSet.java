/*
 * Parses a JSON array into a list of Set entries through GsonUtils, after the base entity has
 * handled the array.
 */
package cn.fenletro.hrbp.bean.sign;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SignSet extends Entity {

    /**
     * Public and null until parsing, so callers can also read or replace it directly without the
     * getter.
     */
    public List<Set> mSetList;

    public List<Set> getSetList() {
        return mSetList;
    }

    @Override
    public void setDataFromJson(JSONArray response) throws JSONException {
        super.setDataFromJson(response);
        mSetList = GsonUtils.parseJsonArray(response.toString(), Set.class);
    }

    public static class Set {
        public int employee_id;
        public int type;
        public int time;
    }
}
