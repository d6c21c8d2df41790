/*
 * Paged rebate search loader, built like the coupon loader but on the recommended-goods request.
 * Its onParseBean builds beans by hand and returns null for items without an id. FenYeMapLoader2
 * drops those items but still counts them toward the page size.
 */
package com.briroza.findplug.tool;

import android.content.Context;

import com.briroza.findplug.bean.TaoKeBean;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.logic.goods.GoodsTaskUrl;

import org.json.JSONObject;

/**
 * 插件搜不到优惠券时，按商品名搜有返利的淘宝客商品（参数 word、from_where…）。
 */
public class SearchTaoKeLoader extends FenYeMapLoader2<TaoKeBean> {
    private static SearchTaoKeLoader mSearchTaoKeLoader;
    private Context mContext;

    private SearchTaoKeLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static SearchTaoKeLoader getInstance(Context context) {
        if (mSearchTaoKeLoader == null) {
            mSearchTaoKeLoader = new SearchTaoKeLoader(context);
        }
        return mSearchTaoKeLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getRecommendTaoBaoKeTask(mContext);
    }

    /** 没有商品 id 的丢掉 */
    @Override
    public TaoKeBean onParseBean(JSONObject jobj) {
        String numIid = jobj.optString("num_iid");
        // Items whose id is missing or empty are discarded here.
        if (numIid.length() == 0) {
            return null;
        }
        TaoKeBean bean = new TaoKeBean();
        bean.setNum_iid(numIid);
        // The rate is kept exactly as sent, with no numeric parsing.
        bean.setTkRate(jobj.optString("tkRate"));
        return bean;
    }
}
