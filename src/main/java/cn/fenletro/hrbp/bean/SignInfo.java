/*
 * Holds sign-in settings parsed from one JSON object: a sign type, a list of GPS locations parsed
 * from the mapArr string into LocationInfo, and a map of Wi-Fi names keyed by the formatted scope
 * value. Each parse replaces the previous location list and Wi-Fi map rather than adding to them.
 */
package cn.fenletro.hrbp.bean;

import android.text.TextUtils;

import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.wifi.GetManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInfo extends Entity {

    /** 签到类型*/
    private int mSignType;

    private List<LocationInfo> mLocationList = new ArrayList<>();
    /** wifi 列表 */
    private Map<String, String> mWifiMap = new HashMap<>();

    public int getSignType() {
        return mSignType;
    }

    public List<LocationInfo> getLocationList() {
        return mLocationList;
    }

    public Map<String, String> getWifiMap() {
        return mWifiMap;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        mSignType = json.optInt("office_type");

        /** gps location */
        mLocationList = GsonUtils.parseJsonArray(json.optString("mapArr"),LocationInfo.class);
        /** wifi infos*/
        JSONArray wifiArr = json.optJSONArray("wifiArr");
        mWifiMap = new HashMap<>();
        // The map is reset before this check, so a missing wifiArr leaves it empty instead of
        // holding entries from an earlier parse.
        if (wifiArr == null) return;
        for (int i = 0;i<wifiArr.length();i++){
            JSONObject object = wifiArr.optJSONObject(i);
            String ssid = object.optString("scope");
            String name = object.optString("name");
            // Entries with an empty scope are skipped. The scope is formatted before it becomes a
            // key, so two entries with the same formatted value keep only the later name.
            if (!TextUtils.isEmpty(ssid)){
                ssid = GetManagerUtil.formatMacAddress(ssid);
                mWifiMap.put(ssid,name);
            }
        }
    }
}
