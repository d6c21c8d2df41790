/*
 * Singleton paging loader that fetches the home tabs with a task from GoodsTaskUrl. It maps each
 * reply item to a HomeClassificationBean through onParseBean.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

/**
 * 首页的分类标签（电器、时尚…），每个标签带着加载该页商品用的参数。
 */
public class HomeClassificationLoader extends FenYeMapLoader2<HomeClassificationBean> {
    private static HomeClassificationLoader mHomeClassificationLoader;
    private Context mContext;

    private HomeClassificationLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static HomeClassificationLoader getInstance(Context context) {
        if (mHomeClassificationLoader == null) {
            mHomeClassificationLoader = new HomeClassificationLoader(context);
        }
        return mHomeClassificationLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getHomeClassificationTask(mContext);
    }

    /** 没有名字的标签丢掉；extra 可以是数组，也可以是数组的 json 字符串 */
    @Override
    public HomeClassificationBean onParseBean(JSONObject jobj) {
        // optString returns "" for a missing name, so the length check drops both absent and empty
        // names.
        String name = jobj.optString("name");
        if (name.length() == 0) {
            return null;
        }
        HomeClassificationBean bean = new HomeClassificationBean();
        bean.setName(name);
        // optString turns an array value into its JSON text, and "[]" is used when the key is
        // missing, so extra is never null here.
        bean.setExtra(jobj.optString("extra", "[]"));
        return bean;
    }
}
