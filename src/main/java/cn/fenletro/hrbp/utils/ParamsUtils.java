/*
 * Converts between org.json trees and plain Java collections in both directions, recursing so
 * nested JSONObjects become HashMaps and nested JSONArrays become ArrayLists, and back. Scalar
 * values, including JSONObject.NULL, are copied across unchanged. mapToBundle turns such a map
 * into an Android Bundle. JSON errors are printed, and the partly filled result is returned
 * instead of being thrown.
 */
package cn.fenletro.hrbp.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtils {

    /**
     * Parses a JSON object string into map, or into a new HashMap when map is null, and returns
     * it. A null or empty string returns the map untouched. Text that is not a JSON object also
     * returns it untouched, since the parse fails before any entry is added.
     */
    public static HashMap<String,Object> parseJsonMap(String json, HashMap<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (TextUtils.isEmpty(json))
            return map;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            String key;
            Object value ;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObject.get(key);
                // Nested containers go through the recursive helpers with fresh collections, so
                // the result holds no org.json type except JSONObject.NULL for JSON nulls.
                if (value instanceof JSONObject) {
                    map.put(key, jsonObjectToMap((JSONObject) value, new HashMap<String,Object>()));
                } else if (value instanceof JSONArray) {
                    map.put(key, jsonArrayToList((JSONArray) value, new ArrayList<>()));
                } else {
                    map.put(key, value);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    // (JSONObject ---> Map)
    public static HashMap<String, Object> jsonObjectToMap(JSONObject jsonObject,
                                                          HashMap<String, Object> map) {
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        try {
            Iterator<String> iterator = jsonObject.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    map.put(key, jsonObjectToMap((JSONObject) value, new HashMap<String,Object>()));
                } else if (value instanceof JSONArray) {
                    map.put(key, jsonArrayToList((JSONArray) value, new ArrayList<Object>()));
                } else {
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    // (JSONArray ---> List)
    public static ArrayList<Object> jsonArrayToList(JSONArray jsonArray, ArrayList<Object> list) {
        if (list == null) {
            list = new ArrayList<Object>();
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    list.add(jsonObjectToMap((JSONObject) value, new HashMap<String,Object>()));
                } else if (value instanceof JSONArray) {
                    list.add(jsonArrayToList((JSONArray) value, new ArrayList<Object>()));
                } else {
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // (Map --->jsonObject)
    public static JSONObject mapToJsonObject(Map<String, Object> map,
                                             JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            Object value;
            for (String key : map.keySet()) {
                value = map.get(key);
                if (value instanceof Map<?, ?>) {
                    jsonObject.put(key, mapToJsonObject((Map<String, Object>) value,
                            new JSONObject()));
                } else if (value instanceof List<?>) {
                    jsonObject.put(key, listToJsonArray((List<Object>) value,
                            new JSONArray()));
                } else {
                    jsonObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // (List ---> JSONArray)
    public static JSONArray listToJsonArray(List<Object> list, JSONArray jsonArray) {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        Object value;
        for (int i = 0; i < list.size(); i++) {
            value = list.get(i);
            if (value instanceof Map) {
                jsonArray.put(mapToJsonObject((Map<String, Object>) value,
                        new JSONObject()));
            } else if (value instanceof List) {
                jsonArray.put(listToJsonArray((List<Object>) value,
                        new JSONArray()));
            } else {
                jsonArray.put(value);
            }
        }
        return jsonArray;
    }

    /**
     * Integer values go in as int and every other Number as double, so a Long 5 reads back as 5.0.
     * Nested maps become nested Bundles. An ArrayList is typed by its first element and stored
     * only if that element is an Integer, String, CharSequence or Parcelable. Empty lists, nulls
     * and values of other types, such as JSONObject.NULL, are left out.
     */
    public static Bundle mapToBundle(Map<String,Object> map, Bundle bundle){
        if(bundle == null)
            bundle = new Bundle();


        for(String key: map.keySet()){
            Object obj = map.get(key);
            if(obj instanceof Number){
                if(obj instanceof Integer){
                    bundle.putInt(key, (Integer) obj);
                }else{
                    bundle.putDouble(key, ((Number) obj).doubleValue());
                }
            } else if ( obj instanceof Boolean){
                bundle.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof String){
                bundle.putString(key, (String) obj);
            } else if(obj instanceof Map){
                Bundle objBundle = new Bundle();
                objBundle = mapToBundle((Map<String, Object>) obj, objBundle);
                bundle.putBundle(key, objBundle);

            } else if( obj instanceof ArrayList){
                ArrayList arrayList = (ArrayList) obj;
                if(arrayList.size() > 0) {
                    if (arrayList.get(0) instanceof Integer) {
                        bundle.putCharSequenceArrayList(key, arrayList);
                    } else if (arrayList.get(0) instanceof String) {
                        bundle.putStringArrayList(key, arrayList);
                    } else if (arrayList.get(0) instanceof CharSequence) {
                        bundle.putCharSequenceArrayList(key, arrayList);
                    } else if (arrayList.get(0) instanceof Parcelable) {
                        bundle.putParcelableArrayList(key, arrayList);
                    }
                }
            }
        }
        return bundle;
    }


}
