/*
 * Turns one recogniser result into plain text by walking the ws array and appending the w of each
 * entry's first candidate. Entries without a usable candidate are skipped.
 */
package cn.fenletro.hrbp.utils.speech;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of a speech recogniser result: {"ws":[{"cw":[{"w":"..."}]}, ...]}, where
 * each ws entry is one word with its candidates (cw) best first. The best candidate of every
 * word, in order, makes the text.
 */
public class JsonParser {

    public static String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(json)) {
            return text.toString();
        }
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words == null) {
                return text.toString();
            }
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.optJSONObject(i);
                JSONArray candidates = word == null ? null : word.optJSONArray("cw");
                // For ws entries [hel] and [lo, x], the text is "hello"; the x candidate is never
                // read.
                JSONObject best = candidates == null ? null : candidates.optJSONObject(0);
                if (best != null) {
                    text.append(best.optString("w"));
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, and it throws before anything is
            // appended, so malformed input also gives an empty string.
            e.printStackTrace();
        }
        return text.toString();
    }
}
