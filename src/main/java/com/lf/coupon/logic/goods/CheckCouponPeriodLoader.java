/*
 * Process-wide singleton that only supplies the request built by GoodsTaskUrl. It overrides no
 * parse step, so reply handling is left entirely to NetLoader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

/**
 * 页面显示优惠券已发完或商品找不到时，报告后台检查这张券的有效期（GET goods_id、coupons_link，POST goods_name）。
 */
public class CheckCouponPeriodLoader extends NetLoader {
    private static CheckCouponPeriodLoader mCheckCouponPeriodLoader;
    private Context mContext;

    private CheckCouponPeriodLoader(Context context) {
        super(context);
        // Keeps the application context so the static instance does not hold the caller's
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static CheckCouponPeriodLoader getInstance(Context context) {
        if (mCheckCouponPeriodLoader == null) {
            mCheckCouponPeriodLoader = new CheckCouponPeriodLoader(context);
        }
        return mCheckCouponPeriodLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getCouponPeriodTask(mContext);
    }
}
