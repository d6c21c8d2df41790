/*
 * Singleton that only supplies the request built by GoodsTaskUrl. It adds no parameters itself,
 * and reply handling stays with NetLoader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

/**
 * 向后台报告用户对优惠券商品的行为（类型见 ServerStatisticConsts）。
 */
public class ServerStatisticLoader extends NetLoader {
    private static ServerStatisticLoader mServerStatisticLoader;
    private Context mContext;

    private ServerStatisticLoader(Context context) {
        super(context);
        // Application context, so the static instance keeps no Activity alive.
        mContext = context.getApplicationContext();
    }

    public static ServerStatisticLoader getInstance(Context context) {
        if (mServerStatisticLoader == null) {
            mServerStatisticLoader = new ServerStatisticLoader(context);
        }
        return mServerStatisticLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getCouponActionTask(mContext);
    }
}
