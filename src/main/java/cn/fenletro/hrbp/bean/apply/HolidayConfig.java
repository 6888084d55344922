/*
 * Builds a map of holiday types from the "holiday_type" JSON array after the base Entity parsing
 * has run. The map is keyed by each type's holiday_type value and keeps the array's order, so
 * callers can both look up by code and list in server order.
 */
package cn.fenletro.hrbp.bean.apply;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayConfig extends Entity{
    public LinkedHashMap<String, VacateRender.HolidayType> mHolidayMap;

    public LinkedHashMap<String, VacateRender.HolidayType> getHolidayMap() {
        return mHolidayMap;
    }

    @Override
    public void setDataFromJson(JSONObject jsonObject) throws JSONException {
        super.setDataFromJson(jsonObject);
        // A fresh map is made on every parse, so a second call drops the entries from the first.
        mHolidayMap = new LinkedHashMap<>();
        List<VacateRender.HolidayType> list = GsonUtils.parseJsonArray(jsonObject.getString("holiday_type"), VacateRender.HolidayType.class);
        for (int i = 0; i < list.size(); i++) {
            VacateRender.HolidayType mode = list.get(i);
            // The key is the String form of the number, so type 3 is stored under "3"; a repeated
            // type replaces the earlier value but keeps its first position.
            mHolidayMap.put(String.valueOf(mode.holiday_type), mode);
        }
    }
}
