/*
 * Paged coupon search loader: a lazily created singleton that plugs the new-goods request from
 * GoodsTaskUrl into FenYeMapLoader2. That base class adds the page parameters and calls
 * onParseBean for each object in the reply's data array.
 */
package com.briroza.findplug.tool;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.briroza.findplug.bean.GoodsBean;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.logic.goods.GoodsTaskUrl;

import org.json.JSONObject;

/**
 * 插件按口令里的商品名搜有券商品（参数 word、from_where…），广播带着这些参数。
 */
public class SearchCouponLoader extends FenYeMapLoader2<GoodsBean> {
    private static SearchCouponLoader mSearchCouponLoader;
    private Context mContext;

    private SearchCouponLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Created on first use without locking; the caller's context only supplies the application
     * context.
     */
    public static SearchCouponLoader getInstance(Context context) {
        if (mSearchCouponLoader == null) {
            mSearchCouponLoader = new SearchCouponLoader(context);
        }
        return mSearchCouponLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getNewGoodsTask(mContext);
    }

    @Override
    public GoodsBean onParseBean(JSONObject jobj) {
        // Round-trips the org.json object through its string form so fastjson can map matching
        // keys onto GoodsBean; other keys are ignored.
        return JSON.parseObject(jobj.toString(), GoodsBean.class);
    }
}
