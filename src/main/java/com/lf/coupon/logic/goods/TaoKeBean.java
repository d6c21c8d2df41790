/*
 * Holder whose field names copy the reply keys exactly, including the camel-case tkRate, so that
 * fastjson can fill it. Renaming a field or accessor breaks that mapping. Prices and rebate are
 * kept as strings, so callers must convert them before doing any arithmetic.
 */
package com.lf.coupon.logic.goods;

/**
 * 淘宝客商品（没有优惠券，只有返利），getShopListByTbk.json 的一项，用 fastjson 解析。
 */
public class TaoKeBean {

    /** 商品 id */
    private String num_iid;
    private String title;
    /** 主图 */
    private String pict_url;
    /** 折扣价 */
    private String zk_final_price;
    /** 返利金额 */
    private String tkRate;

    public String getNum_iid() {
        return num_iid;
    }

    public void setNum_iid(String num_iid) {
        this.num_iid = num_iid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public void setPict_url(String pict_url) {
        this.pict_url = pict_url;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }

    public void setZk_final_price(String zk_final_price) {
        this.zk_final_price = zk_final_price;
    }

    public String getTkRate() {
        return tkRate;
    }

    public void setTkRate(String tkRate) {
        this.tkRate = tkRate;
    }
}
