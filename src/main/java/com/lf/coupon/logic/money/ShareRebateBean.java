/*
 * Plain holder for one share-rebate record. UserListLoader binds response fields to it by name,
 * which is why the field and its accessors keep the goods_name spelling.
 */
package com.lf.coupon.logic.money;

/**
 * 一条分享返利：用户分享的商品被别人买下后得到的奖励，来自 shareRebateList.json
 */
public class ShareRebateBean {

    /** 分享的商品 */
    private String goods_name;
    /** 到账时间 */
    private String time;
    /** 奖励金额（元） */
    private double money;

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
