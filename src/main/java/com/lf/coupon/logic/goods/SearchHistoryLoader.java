/*
 * Singleton that hands UserListLoader the history endpoint path and SearchHistoryBean as the item
 * type. Requesting, paging and item parsing all come from that base class.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.coupon.logic.money.UserListLoader;

/**
 * 分页加载后台记下的查券助手替用户做过的搜索（参数 user_id），最近的在前
 */
public class SearchHistoryLoader extends UserListLoader<SearchHistoryBean> {
    private static SearchHistoryLoader mSearchHistoryLoader;

    private SearchHistoryLoader(Context context) {
        super(context, "/taobao/searchHistory.json", SearchHistoryBean.class);
    }

    public static SearchHistoryLoader getInstance(Context context) {
        if (mSearchHistoryLoader == null) {
            mSearchHistoryLoader = new SearchHistoryLoader(context);
        }
        return mSearchHistoryLoader;
    }
}
