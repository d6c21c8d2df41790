/*
 * Builds an Intent from a JSON description sent by the server. Each optional key is read through
 * optString, so a missing key, a JSON null and an empty string all count as absent. Package,
 * component, action, data and type, categories and string extras are then applied in that order.
 * Malformed JSON, or a category or extra entry that cannot be read as required, throws
 * JSONException out of the constructor.
 */
package com.lf.entry;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以由后台下发的 json 描述出来的 Intent：
 * {"package":..,"class":..,"action":..,"data":..,"type":..,"category":[..],"extra":[{"key":..,"value":..}]}，
 * 每项都可缺。
 */
public class ParseableIntent extends Intent {

    public ParseableIntent() {
        super();
    }

    public ParseableIntent(String intentJson) throws JSONException {
        super();
        JSONObject json = new JSONObject(intentJson);
        String pkg = optString(json, "package");
        setPackage(pkg);
        String className = optString(json, "class");
        if (className != null) {
            // With no package the component gets an empty package name, e.g. {"class":"a.B"} gives
            // the component ("", "a.B").
            setClassName(pkg != null ? pkg : "", className);
        }
        setAction(optString(json, "action"));
        String data = optString(json, "data");
        // Data and type are set in one call because setting either one alone on an Intent clears
        // the other.
        setDataAndType(data != null ? Uri.parse(data) : null, optString(json, "type"));
        JSONArray categories = json.optJSONArray("category");
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                addCategory(categories.getString(i));
            }
        }
        JSONArray extras = json.optJSONArray("extra");
        if (extras != null) {
            for (int i = 0; i < extras.length(); i++) {
                JSONObject extra = extras.getJSONObject(i);
                // Each extra entry must have both "key" and "value"; every value is stored as a
                // String extra.
                putExtra(extra.getString("key"), extra.getString("value"));
            }
        }
    }

    /** 缺的、null 的和空串都返回 null */
    private static String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        // isNull has already caught missing keys and JSON null, so an empty string is the only
        // absent case left here, e.g. "" becomes null.
        String value = json.optString(key);
        return value.length() > 0 ? value : null;
    }
}
