package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * 分页加载后台记下的查券助手替用户做过的搜索（参数 user_id），最近的在前
 */
public class SearchHistoryLoader extends FenYeMapLoader2<SearchHistoryBean> {
    private static SearchHistoryLoader mSearchHistoryLoader;
    private Context mContext;

    private SearchHistoryLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static SearchHistoryLoader getInstance(Context context) {
        if (mSearchHistoryLoader == null) {
            mSearchHistoryLoader = new SearchHistoryLoader(context);
        }
        return mSearchHistoryLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/searchHistory.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    /** 页面的序号字段 */
    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    /** 页面的单页数量 */
    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public SearchHistoryBean onParseBean(JSONObject jobj) {
        return JSON.parseObject(jobj.toString(), SearchHistoryBean.class);
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mSearchHistoryLoader = null;
    }
}
