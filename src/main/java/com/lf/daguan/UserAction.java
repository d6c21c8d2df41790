/*
 * Holds one action on a goods item together with the time it was made. UploadManager creates it,
 * uses isShow to choose between queueing and sending, and serializes it with toJson.
 */
package com.lf.daguan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户对一件商品的一次行为（曝光、点击、领券、购买…），上传给推荐服务。
 */
public class UserAction {

    private String mUserId;
    private String mGoodsId;
    /** view / cart / buy / show / rec_show / click / rec_click */
    private String mAction;
    /** 推荐请求 id，推荐位的行为才有 */
    private String mRequestId;
    private long mTime;

    UserAction(String userId, String goodsId, String action, String requestId) {
        mUserId = userId;
        mGoodsId = goodsId;
        mAction = action;
        mRequestId = requestId;
        // The time is taken at creation, so queued shows keep their own times when they are sent
        // later.
        mTime = System.currentTimeMillis();
    }

    /** 曝光类行为（show、rec_show）攒起来一起上传 */
    boolean isShow() {
        return "show".equals(mAction) || "rec_show".equals(mAction);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Null user, goods and request ids are sent as empty strings.
        json.put("user_id", mUserId == null ? "" : mUserId);
        json.put("goods_id", mGoodsId == null ? "" : mGoodsId);
        json.put("action", mAction);
        json.put("request_id", mRequestId == null ? "" : mRequestId);
        json.put("time", mTime);
        return json;
    }
}
