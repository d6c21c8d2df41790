/*
 * Singleton that loads the share settings through a task from GoodsTaskUrl. It turns the reply
 * object into a ShareConfig, which get() and getShareConfig() then return.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;

import org.json.JSONObject;

/**
 * 商品分享的配置（分享落地页地址）。加载成功前 get() 为 null。
 */
public class GoodsShareLoader extends BeanNetLoader {
    private static GoodsShareLoader mGoodsShareLoader;
    private Context mContext;

    private GoodsShareLoader(Context context) {
        super(context, null);
        mContext = context.getApplicationContext();
    }

    public static GoodsShareLoader getInstance(Context context) {
        if (mGoodsShareLoader == null) {
            mGoodsShareLoader = new GoodsShareLoader(context);
        }
        return mGoodsShareLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getShareRewardTask(mContext);
    }

    @Override
    public Object onParseBean(JSONObject json) {
        ShareConfig shareConfig = new ShareConfig();
        // optString yields "" when share_url is absent, so a successful parse still produces a
        // ShareConfig, just without a URL.
        shareConfig.setShareUrl(json.optString("share_url"));
        return shareConfig;
    }

    public ShareConfig getShareConfig() {
        return (ShareConfig) get();
    }
}
