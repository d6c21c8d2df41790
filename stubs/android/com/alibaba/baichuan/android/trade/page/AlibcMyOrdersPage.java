/*
 * Stand-in for the trade SDK's "my orders" page: the stub server's orders page
 * (server_host + the stub_trade_orders_path setting, with the tab and the all-orders flag).
 */
package com.alibaba.baichuan.android.trade.page;

import android.content.Context;

import com.lf.coupon.R;

public class AlibcMyOrdersPage extends AlibcBasePage {

    private final int mStatus;
    private final boolean mAllOrder;

    public AlibcMyOrdersPage(int status, boolean allOrder) {
        mStatus = status;
        mAllOrder = allOrder;
    }

    @Override
    public String getUrl(Context context) {
        return serverUrl(context, context.getString(R.string.stub_trade_orders_path, mStatus, mAllOrder));
    }
}
