/*
 * Parses a sign-in configuration response into an office type, location entries, sign records and
 * Wi-Fi entries, and exposes them through getters. setDataFromJson fills every field from one
 * JSONObject. Wi-Fi BSSIDs are lowercased. Each Wi-Fi entry is also put in a map keyed by a
 * zero-padded form of its BSSID, with the Wi-Fi name as the value. The nested classes are the
 * element types of the parsed lists.
 */
package cn.fenletro.hrbp.bean.sign;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;
import cn.fenletro.hrbp.bean.LocationInfo;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

public class SignInsideList extends Entity {
    private int office_type;
    /**
     * Each of these collections is replaced, not cleared, on every setDataFromJson call. A
     * reference taken from a getter before a re-parse keeps the old contents.
     */
    List<LocationInfo> mMapList = new ArrayList<LocationInfo>();
    List<WifiInfo> mWifiList = new ArrayList<WifiInfo>();
    List<SignInside> mSignList = new ArrayList<SignInside>();
    /**
     * Keys are BSSIDs after lowercasing and disposeId padding, and values are Wi-Fi names. A later
     * entry with the same padded BSSID overwrites the earlier name.
     */
    Map<String, String> mWifiMap = new HashMap<String, String>();

    public int getOffice_type() {
        return office_type;
    }

    public List<SignInside> getSignList() {
        return mSignList;
    }

    public List<LocationInfo> getMapList() {
        return mMapList;
    }

    public List<WifiInfo> getWifiList() {
        return mWifiList;
    }

    public Map<String, String> getWifiMap() {
        return mWifiMap;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        office_type = json.optInt("office_type");
        mMapList = GsonUtils.parseJsonArray(json.optString("mapArr"), LocationInfo.class);
        mSignList = GsonUtils.parseJsonArray(json.optString("card_list"), SignInside.class);

        //签到wifi
        mWifiList = new ArrayList<WifiInfo>();
        mWifiMap = new HashMap<String, String>();
        // A missing or non-array "wifiArr" leaves both Wi-Fi collections empty instead of
        // throwing.
        JSONArray wifiArray = json.optJSONArray("wifiArr");
        if (wifiArray != null) {
            for (int i = 0; i < wifiArray.length(); i++) {
                WifiInfo w = new WifiInfo();
                w.setDataFromJson(wifiArray.getJSONObject(i));
                if (!StringUtils.a(w.getBSSID())) {
                    // Lowercasing happens before the map key is built. A response BSSID "00:C:29"
                    // becomes "00:c:29" in the list and "00:0c:29" as the map key, so the list
                    // keeps the unpadded form.
                    w.setBSSID(w.getBSSID().toLowerCase());
                }
                mWifiList.add(w);
                mWifiMap.put(disposeId(w.getBSSID()), w.getName());
            }
        }
    }

    //把00:c:29:12:53:7b变成00:0c:29:12:53:7b
    private String disposeId(String src) {
        // Splits on colons, strips spaces inside each segment and prefixes a zero to any
        // one-character segment. Two-character and empty segments pass through unchanged.
        if (StringUtils.a(src)) {
            return "";
        }
        String[] arrayI = src.split(":");
        String resultI = "";
        for (int i = 0; i < arrayI.length; i++) {
            StringBuilder tmp = new StringBuilder(arrayI[i].replaceAll(" ", ""));
            if (tmp.length() == 1) {
                tmp.insert(0, "0");
            }

            // Every segment is followed by a colon, and the return line drops the final one: the
            // last segment "7b" first makes the string end in ":7b:", which is then cut to ":7b".
            resultI += tmp + ":";
        }
        return resultI.substring(0, resultI.length() - 1);
    }

    public static class SignInside extends Entity {
        private String name;
        private String create_at;

        public String getDated_at() {
            // Returns the create_at field.
            return create_at;
        }

        public String getName() {
            return name;
        }
    }

    public static class MapInfo extends Entity {
        private String point;
        private String scope;
        private String name;

        public String getPoint() {
            return point;
        }

        public String getRange() {
            // Returns the value stored in scope.
            return scope;
        }

        public String getName() {
            return name;
        }
    }

    public static class WifiInfo extends Entity {
        /**
         * The annotation ties BSSID to the name "scope".
         */
        @EntityDescribe(name = "scope", needOpt = true)
        private String BSSID;
        @EntityDescribe(name = "name", needOpt = true)
        private String name;

        public void setBSSID(String s) {
            this.BSSID = s;
        }

        public String getName() {
            return name;
        }

        public String getBSSID() {
            return BSSID;
        }
    }
}
