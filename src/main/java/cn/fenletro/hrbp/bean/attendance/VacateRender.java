/*
 * Reads the rules for leave requests from one JSON object into a duration and four lookup maps
 * that keep insertion order, keyed by holiday type or by flag. All four maps are null until
 * setDataFromJson runs, and each call rebuilds them from scratch.
 */
package cn.fenletro.hrbp.bean.attendance;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假规则实体（假种、补卡、加班及申请类型）
 */
public class VacateRender extends Entity {
    private double duration;// 日期间隔

    public LinkedHashMap<Integer, HolidayType> mLeaveMap;
    public LinkedHashMap<Integer, String> mCardMap;
    public LinkedHashMap<Integer, String> mOverworkMap;
    public LinkedHashMap<String, String> mVacateMap;

    public double getDuration() {
        return duration;
    }

    public LinkedHashMap<Integer, HolidayType> getLeaveMap() {
        return mLeaveMap;
    }

    public LinkedHashMap<Integer, String> getCardMap() {
        return mCardMap;
    }

    public LinkedHashMap<Integer, String> getOverworkMap() {
        return mOverworkMap;
    }

    public LinkedHashMap<String, String> getVacateMap() {
        return mVacateMap;
    }

    @Override
    public void setDataFromJson(JSONObject paramJSONObject) throws JSONException {
        super.setDataFromJson(paramJSONObject);
        // optDouble returns NaN, not zero, when date_duration is missing or is not a number.
        duration = paramJSONObject.optDouble("date_duration");

        mLeaveMap = new LinkedHashMap<>();
        // holiday_type is required because getString throws if it is absent. The three flag arrays
        // below are optional, and a missing one leaves its map empty.
        List<HolidayType> holidayTypes =
                GsonUtils.parseJsonArray(paramJSONObject.getString("holiday_type"), HolidayType.class);
        for (int i = 0; i < holidayTypes.size(); i++) {
            HolidayType item = holidayTypes.get(i);
            // A repeated holiday_type overwrites the earlier entry's value but keeps its original
            // place in the map's order.
            mLeaveMap.put(item.holiday_type, item);
        }

        mCardMap = new LinkedHashMap<>();
        JSONArray cardFree = paramJSONObject.optJSONArray("card_free_type");
        if (cardFree != null) {
            for (int i = 0; i < cardFree.length(); i++) {
                JSONObject obj = cardFree.getJSONObject(i);
                // Each array element must be an object with an integer flag and a string name, or
                // the whole parse throws.
                mCardMap.put(obj.getInt("flag"), obj.getString("name"));
            }
        }

        mOverworkMap = new LinkedHashMap<>();
        JSONArray overType = paramJSONObject.optJSONArray("overwork_type");
        if (overType != null) {
            for (int i = 0; i < overType.length(); i++) {
                JSONObject obj = overType.getJSONObject(i);
                mOverworkMap.put(obj.getInt("flag"), obj.getString("name"));
            }
        }

        mVacateMap = new LinkedHashMap<>();
        JSONArray vacateType = paramJSONObject.optJSONArray("vacate_type");
        if (vacateType != null) {
            for (int i = 0; i < vacateType.length(); i++) {
                JSONObject obj = vacateType.getJSONObject(i);
                // Unlike the other flag maps, this map is keyed by the text form of the flag, so
                // flag 2 is stored under "2".
                mVacateMap.put(String.valueOf(obj.getInt("flag")), obj.getString("name"));
            }
        }
    }

    public static class HolidayType {
        public int count_type;
        public int holiday_type;// 假期类型
        public String name;// 假期对应名称
        public String unit;// 假期对应单位 包括小时、天
        public int keep_year;// 假期是否累加
        public boolean quota_enable;// 是否启用假期额度
    }
}
