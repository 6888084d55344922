/**
 * Stand-in for React Native's ReactRootView. With no JS engine to render the component, it shows
 * a TextView with the module (component) name and its initial properties as JSON, so a run can
 * see which page was opened and with what data.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ReactRootView extends FrameLayout {
    private String jsModuleName;
    private Bundle appProperties;
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        // Calling this again simply replaces the manager, module and properties; the library
        // asserts that the root view is not already attached to a manager.
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        if (reactInstanceManager != null) {
            reactInstanceManager.createReactContextInBackground();
        } else {
            Log.w("ReactRootView", "no ReactInstanceManager for " + moduleName);
        }
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(moduleName + "\n" + describe(initialProperties));
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void unmountReactApplication() {
        removeAllViews();
        reactInstanceManager = null;
    }

    public String getJSModuleName() {
        // Gives null before startReactApplication; the library's getter asserts the name is set.
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    private static String describe(Bundle props) {
        if (props == null) {
            return "{}";
        }
        try {
            return toJson(props).toString(2);
        } catch (JSONException e) {
            return props.toString();
        }
    }

    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        List<String> keys = new ArrayList<>(bundle.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            json.put(key, toJsonValue(bundle.get(key)));
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Bundle) {
            return toJson((Bundle) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                array.put(toJsonValue(element));
            }
            return array;
        }
        if (value != null && value.getClass().isArray()) {
            return new JSONArray(value);
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
