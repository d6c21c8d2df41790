/*
 * Pages through a user's income and spending entries. Only the endpoint path and IncomeDetailBean
 * are chosen here; UserListLoader builds the request and binds each record, and one shared
 * instance is kept.
 */
package com.lf.coupon.logic.money;

import android.content.Context;


/**
 * 用户的收支明细（参数 user_id），新的在前，分页。
 */
public class IncomeDetailLoader extends UserListLoader<IncomeDetailBean> {
    private static IncomeDetailLoader mIncomeDetailLoader;

    private IncomeDetailLoader(Context context) {
        super(context, "/money/incomeDetail.json", IncomeDetailBean.class);
    }

    public static IncomeDetailLoader getInstance(Context context) {
        if (mIncomeDetailLoader == null) {
            mIncomeDetailLoader = new IncomeDetailLoader(context);
        }
        return mIncomeDetailLoader;
    }
}
