/*
 * Unlike the other loaders, it has a public constructor, so each caller owns its own instance. The
 * result lives in mGoodsBean rather than in the base bean, and get() is overridden to return it.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;

import org.json.JSONObject;

/**
 * 按商品 id 查这件商品的优惠券。参数（goods_id 等）用 addParam 给出；
 * 找到时 get() 是 GoodsBean，没找到或还在加载时是 null。
 */
public class SearchCouponByIdLoader extends BeanNetLoader {
    private Context mContext;
    private LoadParam mLoadParam = new LoadParam();
    private GoodsBean mGoodsBean;

    public SearchCouponByIdLoader(Context context) {
        super(context, null);
        mContext = context.getApplicationContext();
    }

    /** 下次 loadResource 用的参数 */
    public void addParam(LoadParam loadParam) {
        mLoadParam = loadParam;
    }

    @Override
    public void loadResource() {
        // Cleared first, so get() returns null while this load runs and stays null if the load
        // fails.
        mGoodsBean = null;
        loadResource(mLoadParam);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getCouponById(mContext);
    }

    @Override
    public Object onParseBean(JSONObject json) {
        // The reply object is turned back into text and parsed by fastjson, which maps keys onto
        // GoodsBean fields by name.
        mGoodsBean = JSON.parseObject(json.toString(), GoodsBean.class);
        return mGoodsBean;
    }

    @Override
    public Object get() {
        return mGoodsBean;
    }
}
