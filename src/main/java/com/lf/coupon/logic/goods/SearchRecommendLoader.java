/*
 * Singleton paging loader that requests items with a task from GoodsTaskUrl. fastjson maps each
 * item onto TaoKeBean by key name.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

/**
 * 推荐的淘宝客商品（没有优惠券、只有返利），搜不到优惠券时用来推荐。
 */
public class SearchRecommendLoader extends FenYeMapLoader2<TaoKeBean> {
    private static SearchRecommendLoader mSearchRecommendLoader;
    private Context mContext;

    private SearchRecommendLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static SearchRecommendLoader getInstance(Context context) {
        if (mSearchRecommendLoader == null) {
            mSearchRecommendLoader = new SearchRecommendLoader(context);
        }
        return mSearchRecommendLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getRecommendTaoBaoKeTask(mContext);
    }

    @Override
    public TaoKeBean onParseBean(JSONObject jobj) {
        // Each item is turned back into text so fastjson can fill TaoKeBean. Keys with no matching
        // field are ignored, and fields whose key is missing stay null.
        return JSON.parseObject(jobj.toString(), TaoKeBean.class);
    }
}
