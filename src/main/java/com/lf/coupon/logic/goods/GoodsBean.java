/*
 * Data holder for one goods item, read and written by fastjson. The field names and accessors
 * match the backend keys, so renaming any of them changes which JSON keys are read and produced.
 * Money fields are doubles and stay 0 when their key is missing. Sales counts and times are kept
 * as the strings the backend sends.
 */
package com.lf.coupon.logic.goods;

/**
 * 一件商品（有券商品或淘客商品）。用 fastjson 从后台的 json 解析，也用 fastjson 转成 json 传给
 * AliSdkWebViewProxyActivity，所以属性名与后台字段一致。
 */
public class GoodsBean {

    /** 商品 id */
    private String goods_id;
    private String goods_name;
    /** 主图 */
    private String goods_image;
    /** 商品详情页 */
    private String goods_link;
    /** 领券推广链接 */
    private String promote_links;
    /** 天猫 / 淘宝 */
    private String shop_type;
    private String shop_name;
    /** 原价 */
    private double goods_price;
    /** 优惠券面额，大于 0 才是有券商品 */
    private double cut_money;
    /** 券后价 */
    private double coupons_money;
    /** 券的说明，如 满100元减20元 */
    private String coupons_denomination;
    /** 返利金额 */
    private double rebate_money;
    /** 分享可得的金额 */
    private double share_money;
    /** 月销量 */
    private String goods_insales;
    /** 券开始时间 */
    private String start_time;
    /** 券结束时间 */
    private String end_time;
    /** 来源，后台按请求的 from_where 原样带回 */
    private String from_where;
    /** 推荐请求 id，推荐位的商品才有 */
    private String rec_requestid;
    /** 是否淘客商品（无券，走商品详情页） */
    private boolean istk;

    /**
     * Public no-arg constructor, through which fastjson creates a GoodsBean from JSON, as
     * SearchCouponByIdLoader does.
     */
    public GoodsBean() {
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_link() {
        return goods_link;
    }

    public void setGoods_link(String goods_link) {
        this.goods_link = goods_link;
    }

    public String getPromote_links() {
        return promote_links;
    }

    public void setPromote_links(String promote_links) {
        this.promote_links = promote_links;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    /**
     * Returns 0 when the reply had no cut_money, and the field rule above treats that as an item
     * without a coupon.
     */
    public double getCut_money() {
        return cut_money;
    }

    public void setCut_money(double cut_money) {
        this.cut_money = cut_money;
    }

    public double getCoupons_money() {
        return coupons_money;
    }

    public void setCoupons_money(double coupons_money) {
        this.coupons_money = coupons_money;
    }

    public String getCoupons_denomination() {
        return coupons_denomination;
    }

    public void setCoupons_denomination(String coupons_denomination) {
        this.coupons_denomination = coupons_denomination;
    }

    public double getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(double rebate_money) {
        this.rebate_money = rebate_money;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }

    public String getGoods_insales() {
        return goods_insales;
    }

    public void setGoods_insales(String goods_insales) {
        this.goods_insales = goods_insales;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Start and end times are plain strings: nothing here parses them or checks that start comes
     * before end.
     */
    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    /**
     * Stays null for items that did not come from a recommendation slot, since the key is then
     * absent and no default is set.
     */
    public String getRec_requestid() {
        return rec_requestid;
    }

    public void setRec_requestid(String rec_requestid) {
        this.rec_requestid = rec_requestid;
    }

    /**
     * fastjson derives the property name istk from this is-getter, which matches the backend key.
     */
    public boolean isIstk() {
        return istk;
    }

    public void setIstk(boolean istk) {
        this.istk = istk;
    }
}
