/*
 * Plain bean for one rebate search result, built by hand in SearchTaoKeLoader.onParseBean with a
 * non-empty num_iid and the rate as sent.
 */
package com.briroza.findplug.bean;

/**
 * 插件用的淘宝客商品，getShopListByTbk.json 的一项，用 fastjson 解析。
 */
public class TaoKeBean {

    /** 商品 id */
    private String num_iid;
    /** 返利金额 */
    private String tkRate;

    public String getNum_iid() {
        return num_iid;
    }

    public void setNum_iid(String num_iid) {
        this.num_iid = num_iid;
    }

    public String getTkRate() {
        return tkRate;
    }

    public void setTkRate(String tkRate) {
        this.tkRate = tkRate;
    }
}
