/*
 * Holder for one home tab. extra is kept as raw JSON array text, and nothing in this class decodes
 * it.
 */
package com.lf.coupon.logic.goods;

/**
 * 首页的一个分类标签页（电器、时尚…），来自 shopHomePage.json。
 */
public class HomeClassificationBean {

    /** 标签名 */
    private String name;
    /** 该页请求商品时带的参数，json 数组字符串：[{"key":"classify_id","value":"3"}] */
    private String extra;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
