/*
 * Holds one exchange record read from a JSON object. Status, image URL, product description and
 * order time are required and failReason is optional; all values are read-only through getters.
 */
package com.lf.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条兑换记录（兑换消息的内容），由消息里的 json 构造。
 */
public class ExchangeDetailBean {

    /** 兑换状态说明，如 兑换成功 */
    private String status;
    private String imgUrl;
    /** 兑换的商品及规格 */
    private String productFormat;
    private String orderTime;
    /** 失败原因，成功时为空 */
    private String failReason;

    public ExchangeDetailBean(JSONObject json) throws JSONException {
        // getString throws JSONException when any of the four required keys is missing, so the
        // whole construction fails.
        status = json.getString("status");
        imgUrl = json.getString("imgUrl");
        productFormat = json.getString("productFormat");
        orderTime = json.getString("orderTime");
        // optString gives an empty string when failReason is absent.
        failReason = json.optString("failReason");
    }

    public String getStatus() {
        return status;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getProductFormat() {
        return productFormat;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getFailReason() {
        return failReason;
    }
}
