package com.lf.entry;

import org.json.JSONObject;

/**
 * 一个入口（广告位、宫格图标、横幅），属于某个入口列表（按列表 id 下发）。点击后按 intent 跳转。
 */
public class Entry {

    private String image;
    /** 跳转的 intent，json 格式见 ParseableIntent */
    private String intent;

    public Entry(JSONObject json) {
        image = json.optString("image");
        // intent 可以是对象，也可以是对象的 json 字符串
        intent = json.optString("intent");
    }

    public String getImage() {
        return image;
    }

    public String getIntent() {
        return intent;
    }
}
