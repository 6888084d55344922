/*
 * Builds SuperItem rows from server JSON and turns edited rows back into request values.
 * parseItems calls parseItem for each element, which returns an ArchivesItem for a numeric type, a
 * text-typed row, or null to drop the element. parseItems then sets the shared required, second
 * key and position fields. On the way back, putIfChanged, collectValue and putItemValue all run
 * checkRequired first. A required empty row therefore throws before anything is written. They then
 * write the key's value and, for dual rows, the second value.
 */
package cn.fenletro.hrbp.widget.multitype.item.supperclass;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.widget.multitype.item.ArchivesItem;
import cn.fenletro.hrbp.widget.multitype.item.TextItem;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectDateItem;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the archive field lists sent by the server into form rows, and collects what the user
 * entered for submission.
 *
 * Each element of a field list is an object:
 * {"field": key, "name": title, "value": stored value, "show_value": text shown (defaults to
 * value), "type": ..., "required": 0/1, "hint", "text", "second_hint", "second_text",
 * "second_field", "dual": 0/1, "extras": {option value: label}}.
 * A numeric type (1 input, 2 date, 3 select) gives an ArchivesItem. A text type gives the profile
 * rows: "text", "number" and "money" a TextItem, "select" a TextSelectItem (options from extras)
 * and "date" a TextSelectDateItem (dual adds the end date: second_hint is its title, second_text
 * its value). Other types are skipped.
 */
public class StyleConfig {

    public static ArrayList<SuperItem> parseItems(JSONArray array) throws JSONException {
        ArrayList<SuperItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SuperItem item = parseItem(json);
            if (item == null) {
                continue;
            }
            // Accepts required as 1 or as true; a missing field or any other value makes the row
            // optional.
            item.setRequired(json.optInt("required") == 1 || json.optBoolean("required"));
            // optString gives an empty string when second_field is absent, which the put methods
            // treat as no second key.
            item.setSecondKey(json.optString("second_field"));
            // Positions count only kept rows, so a result row can index the list directly.
            item.setPosition(items.size());
            items.add(item);
        }
        return items;
    }

    private static SuperItem parseItem(JSONObject json) {
        String key = json.optString("field");
        String title = json.optString("name");
        String value = json.optString("value");
        // An explicit show_value, even an empty one, is kept; only an absent one falls back to
        // value.
        String showValue = json.has("show_value") ? json.optString("show_value") : value;
        boolean dual = json.optInt("dual") == 1 || json.optBoolean("dual");
        LinkedHashMap<String, String> extras = new LinkedHashMap<>();
        // Missing or non-object extras leave the option map empty.
        JSONObject options = json.optJSONObject("extras");
        if (options != null) {
            Iterator<String> keys = options.keys();
            while (keys.hasNext()) {
                String optionKey = keys.next();
                extras.put(optionKey, options.optString(optionKey));
            }
        }

        // type may arrive as a number or a digit string. 2 and "2" both give archivesType 2, while
        // "date" leaves -1 and falls through to the text types.
        Object type = json.opt("type");
        int archivesType = -1;
        if (type instanceof Number) {
            archivesType = ((Number) type).intValue();
        } else if (type instanceof String && ((String) type).matches("\\d+")) {
            archivesType = Integer.parseInt((String) type);
        }
        if (archivesType >= 0) {
            ArchivesItem item = new ArchivesItem(title, value, key, showValue);
            item.setType(archivesType);
            item.setHint(json.optString("hint"));
            item.setText(json.optString("text"));
            item.setSecondHint(json.optString("second_hint"));
            item.setSecondText(json.optString("second_text"));
            item.setDual(dual);
            item.setExtras(extras);
            return item;
        }

        // A null type becomes "" and reaches the default branch, dropping the row.
        String typeName = type == null ? "" : type.toString();
        switch (typeName) {
            case "text":
            case "number":
            case "money": {
                TextItem item = new TextItem(title, value, key, showValue);
                // number and money get their own input types; text uses TYPE_TEXT.
                item.setInputType("number".equals(typeName) ? TextItem.TYPE_NUMBER
                        : "money".equals(typeName) ? TextItem.TYPE_MONEY : TextItem.TYPE_TEXT);
                return item;
            }
            case "select":
                return new TextSelectItem(title, value, key, showValue, extras);
            case "date": {
                String endTitle = json.optString("second_hint");
                String endValue = json.optString("second_text");
                // value and endValue are passed a second time after the dual flag and end title.
                // endTitle and endValue are empty strings when the JSON lacks them.
                return new TextSelectDateItem(title, value, key, showValue, dual,
                        endTitle, endValue, value, endValue);
            }
            default:
                return null;
        }
    }

    /**
     * Puts the row's value under its key when the row was changed; a dual row also puts its
     * second value under the second key. A required row left empty throws with a message for the
     * user.
     */
    public static void putIfChanged(JSONObject json, ArchivesItem item)
            throws HttpResponseResultException, JSONException {
        // The check runs even for unchanged rows, so an untouched required empty field still
        // blocks submission.
        checkRequired(item);
        if (!item.isChanged()) {
            return;
        }
        json.put(item.getKey(), item.getValue());
        // For an ArchivesItem the second value comes from getText.
        if (item.isDual() && !isEmpty(item.getSecondKey())) {
            json.put(item.getSecondKey(), item.getText());
        }
    }

    /**
     * Puts a changed row's value into values. A required row left empty throws.
     */
    public static void collectValue(HashMap<String, String> values, SuperItem item)
            throws HttpResponseResultException {
        checkRequired(item);
        if (item.isChanged()) {
            putValues(values, item);
        }
    }

    /**
     * Puts the row's value into values whether it changed or not. A required row left empty
     * throws.
     */
    public static void putItemValue(HashMap<String, String> values, SuperItem item)
            throws HttpResponseResultException {
        checkRequired(item);
        putValues(values, item);
    }

    private static void putValues(HashMap<String, String> values, SuperItem item) {
        values.put(item.getKey(), item.getValue());
        // Only an enabled TextSelectDateItem with a second key adds its end time; every other row
        // writes just its main value.
        if (item instanceof TextSelectDateItem && ((TextSelectDateItem) item).getEnabled()
                && !isEmpty(item.getSecondKey())) {
            values.put(item.getSecondKey(), ((TextSelectDateItem) item).getEndTime());
        }
    }

    private static void checkRequired(SuperItem item) throws HttpResponseResultException {
        // Passes when the row is optional or has a non-empty value; null counts as empty.
        if (!item.isRequired() || !isEmpty(item.getValue())) {
            return;
        }
        // TextItem rows and type 1 ArchivesItem rows get the "please fill in" wording. All other
        // rows get "please choose", followed by the row title.
        boolean typed = item instanceof TextItem
                || (item instanceof ArchivesItem && ((ArchivesItem) item).getType() == 1);
        throw new HttpResponseResultException(0, (typed ? "请填写" : "请选择") + item.getTitle());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
