/*
 * Holds a user's balance and total rebate as strings, exactly as IncomeLoader reads them from the
 * server reply or from preferences, where "0.00" is the default.
 */
package com.lf.coupon.logic.money;

/**
 * 某个用户的收入概况，来自 income.json。
 */
public class IncomeSnapshot {

    /** 账户余额（元） */
    private String money;
    /** 累计返利（元） */
    private String flMoney;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFlMoney() {
        return flMoney;
    }

    public void setFlMoney(String flMoney) {
        this.flMoney = flMoney;
    }
}
