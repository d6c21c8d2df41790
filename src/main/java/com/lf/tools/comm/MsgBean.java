/*
 * Holds one pushed message's raw JSON content string and its send time, read from a JSON object.
 */
package com.lf.tools.comm;

import org.json.JSONObject;

/**
 * 一条推送给用户的消息（活动、返利、兑换、商品）。content 是 json 字符串，由对应的聊天行解析。
 */
public class MsgBean {

    private String content;
    /** 发出时间，yyyy-MM-dd HH:mm:ss */
    private String time;

    public MsgBean(JSONObject json) {
        // Missing keys become empty strings.
        content = json.optString("content");
        time = json.optString("time");
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
