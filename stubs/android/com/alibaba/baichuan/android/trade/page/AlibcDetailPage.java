/*
 * Stand-in for the trade SDK's goods detail page, given by the goods id: the stub server's detail page
 * (server_host + the stub_trade_detail_path setting).
 */
package com.alibaba.baichuan.android.trade.page;

import android.content.Context;

import com.lf.coupon.R;

public class AlibcDetailPage extends AlibcBasePage {

    private final String mItemId;

    public AlibcDetailPage(String itemId) {
        mItemId = itemId;
    }

    public String getItemId() {
        return mItemId;
    }

    @Override
    public String getUrl(Context context) {
        return serverUrl(context, context.getString(R.string.stub_trade_detail_path, mItemId));
    }
}
