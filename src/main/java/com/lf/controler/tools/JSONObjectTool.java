/*
 * Thin wrapper over one org.json object that gives defaults for absent keys; a JSONObject passed
 * in is used directly, without copying.
 */
package com.lf.controler.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 的取值工具：可以给缺省值。
 */
public class JSONObjectTool {
    private JSONObject mJson;

    public JSONObjectTool(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public JSONObjectTool(JSONObject json) {
        mJson = json;
    }

    /** 字符串值，没有这个键或值为 null 时返回 defaultValue */
    public String getString(String key, String defaultValue) {
        // isNull is true both for a missing key and for JSON null, so both give defaultValue;
        // other values, numbers included, come back as strings from optString.
        if (mJson.isNull(key)) {
            return defaultValue;
        }
        return mJson.optString(key, defaultValue);
    }

    /** 字符串值，没有这个键时抛 JSONException */
    public String getString(String key) throws JSONException {
        return mJson.getString(key);
    }

    /** 数组值，没有这个键或不是数组时返回 defaultValue */
    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        // optJSONArray gives null when the key is missing and also when the value is not an array.
        JSONArray array = mJson.optJSONArray(key);
        return array == null ? defaultValue : array;
    }
}
