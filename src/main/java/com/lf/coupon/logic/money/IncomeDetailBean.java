/*
 * Holds one income or spending entry as plain fields. IncomeDetailLoader fills it through
 * UserListLoader's by-name JSON binding, so the field names match the response keys.
 */
package com.lf.coupon.logic.money;

/**
 * 一条收支明细，来自 incomeDetail.json。金额为负表示支出（兑换、提现）。
 */
public class IncomeDetailBean {

    /** 说明，如 返利到账、兑换 */
    private String title;
    /** 时间 */
    private String time;
    /** 金额（元） */
    private double money;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
