/*
 * Process-wide singleton that only builds the request through GoodsTaskUrl. Parsing is left to
 * NetLoader, since parse is not overridden.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

/**
 * 付款成功后把订单绑定到用户（淘宝客用户绑定），参数 user_id、taobao_id、order_num、from_where。
 */
public class GoodsTradeLoader extends NetLoader {
    private static GoodsTradeLoader mGoodsTradeLoader;
    private Context mContext;

    private GoodsTradeLoader(Context context) {
        super(context);
        // Application context, so the static instance keeps no Activity alive.
        mContext = context.getApplicationContext();
    }

    public static GoodsTradeLoader getInstance(Context context) {
        if (mGoodsTradeLoader == null) {
            mGoodsTradeLoader = new GoodsTradeLoader(context);
        }
        return mGoodsTradeLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getGoodsTradeTask(mContext);
    }
}
