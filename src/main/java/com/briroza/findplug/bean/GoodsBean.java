/*
 * Plain bean for one coupon search result, filled by fastjson through its setters; only the coupon
 * amount and promotion link are kept, and each stays null when the JSON lacks it.
 */
package com.briroza.findplug.bean;

/**
 * 插件用的有券商品，search.json 的一项，用 fastjson 解析（只取插件要显示的两个字段）。
 */
public class GoodsBean {

    /** 优惠券面额 */
    private String cut_money;
    /** 领券推广链接 */
    private String promote_links;

    public String getCut_money() {
        return cut_money;
    }

    public void setCut_money(String cut_money) {
        this.cut_money = cut_money;
    }

    public String getPromote_links() {
        return promote_links;
    }

    public void setPromote_links(String promote_links) {
        this.promote_links = promote_links;
    }
}
