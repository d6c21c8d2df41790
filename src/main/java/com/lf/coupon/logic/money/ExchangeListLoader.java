/*
 * Loads a user's exchange records page by page through UserListLoader, keeping its request setup
 * but replacing its by-name binding with ExchangeDetailBean's own JSON constructor. One shared
 * instance is created on the first getInstance call.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.exchange.bean.ExchangeDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载用户的兑换记录（参数 user_id）
 */
public class ExchangeListLoader extends UserListLoader<ExchangeDetailBean> {
    private static ExchangeListLoader mExchangeListLoader;

    private ExchangeListLoader(Context context) {
        super(context, "/money/exchangeList.json", ExchangeDetailBean.class);
    }

    /**
     * Returns the single shared loader; the Context is used only on the first call.
     */
    public static ExchangeListLoader getInstance(Context context) {
        if (mExchangeListLoader == null) {
            mExchangeListLoader = new ExchangeListLoader(context);
        }
        return mExchangeListLoader;
    }

    @Override
    public ExchangeDetailBean onParseBean(JSONObject jobj) {
        // 缺字段的记录不显示
        try {
            return new ExchangeDetailBean(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
