/*
 * Holds one daily leave span read from JSON: a start and an end value stored as longs, each paired
 * with a title string, and exposed only through getters.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyVacate extends Entity {

    private long start;
    private String start_title;
    private long end;
    private String end_title;

    public long getStart() {
        return start;
    }

    public String getStart_title() {
        return start_title;
    }

    public long getEnd() {
        return end;
    }

    public String getEnd_title() {
        return end_title;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        // A missing start or end key leaves 0, and a missing title leaves an empty string, because
        // the opt getters return defaults instead of throwing.
        start = json.optLong("start");
        start_title = json.optString("start_title");
        end = json.optLong("end");
        end_title = json.optString("end_title");
    }
}
