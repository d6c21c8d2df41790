/*
 * Pages through a user's share rebates. It only names the endpoint path and ShareRebateBean,
 * leaves the request and by-name parsing to UserListLoader, and keeps one shared instance.
 */
package com.lf.coupon.logic.money;

import android.content.Context;


/**
 * 分页加载用户分享商品得到的返利（参数 user_id）
 */
public class ShareRebateLoader extends UserListLoader<ShareRebateBean> {
    private static ShareRebateLoader mShareRebateLoader;

    private ShareRebateLoader(Context context) {
        super(context, "/money/shareRebateList.json", ShareRebateBean.class);
    }

    public static ShareRebateLoader getInstance(Context context) {
        if (mShareRebateLoader == null) {
            mShareRebateLoader = new ShareRebateLoader(context);
        }
        return mShareRebateLoader;
    }
}
