/*
 * Stand-in for the trade SDK's page base: a page is just the URL AlibcTrade.show loads.
 */
package com.alibaba.baichuan.android.trade.page;

import android.content.Context;

import com.lf.coupon.R;

public abstract class AlibcBasePage {

    /** The URL to load in the WebView. */
    public abstract String getUrl(Context context);

    /** A page of the stub server: server_host + path. */
    static String serverUrl(Context context, String path) {
        return context.getString(R.string.server_host) + path;
    }
}
