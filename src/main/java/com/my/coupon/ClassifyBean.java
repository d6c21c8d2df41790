/*
 * One category entry read from a JSON object: a required name, an optional icon and the search
 * word des.
 */
package com.my.coupon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页顶部的一个分类，来自 classes.json。点击后以 des 为搜索词打开商品列表。
 */
public class ClassifyBean {

    private String name;
    private String icon;
    /** 搜索用的关键词 */
    private String des;

    public ClassifyBean() {
    }

    /** 缺 name 时抛出异常，调用者会丢掉这一项；icon、des 可缺 */
    public void parseJson(JSONObject json) throws JSONException {
        name = json.getString("name");
        icon = json.optString("icon");
        // Without "des" the name doubles as the search word: {"name":"Shoes"} gives des "Shoes"; a
        // missing icon comes back as "".
        des = json.optString("des", name);
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDes() {
        return des;
    }
}
