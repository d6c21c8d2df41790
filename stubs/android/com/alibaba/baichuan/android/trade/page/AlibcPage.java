/*
 * Stand-in for the trade SDK's page given by its URL.
 */
package com.alibaba.baichuan.android.trade.page;

import android.content.Context;

public class AlibcPage extends AlibcBasePage {

    private final String mUrl;

    public AlibcPage(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl(Context context) {
        return mUrl;
    }
}
