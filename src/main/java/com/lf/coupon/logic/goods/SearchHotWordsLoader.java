/*
 * Singleton that builds its own GET request to the hot-words endpoint. It keeps the reply's data
 * object as a raw JSONObject, so callers read the keyword keys from it themselves.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索热词和淘口令的识别标识：tkl_app_mark（淘宝口令）、tkl_app_tmallMark（天猫口令），
 * 都是逗号分隔的关键字。
 */
public class SearchHotWordsLoader extends NetLoader {
    private static SearchHotWordsLoader mSearchHotWordsLoader;
    private Context mContext;
    private JSONObject mResult;

    private SearchHotWordsLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static SearchHotWordsLoader getInstance(Context context) {
        if (mSearchHotWordsLoader == null) {
            mSearchHotWordsLoader = new SearchHotWordsLoader(context);
        }
        return mSearchHotWordsLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        // The request is built by hand rather than through GoodsTaskUrl: a fixed path under HOST,
        // codeVersion 1, appKey from the appkey string resource, then the shared parameters that
        // LoadUtils adds.
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/hotWords.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    @Override
    public String parse(String previousResult, Object... objects) {
        String message = super.parse(previousResult, objects);
        if (message != null) {
            return message;
        }
        try {
            // mResult is replaced only when data parses as an object. On a JSONException, or a
            // failure reported by the base parse, the last good result is kept.
            mResult = new JSONObject(previousResult).getJSONObject("data");
        } catch (JSONException e) {
            return mContext.getString(com.lf.base.R.string.core_load_data_fail);
        }
        return null;
    }

    /** 最近一次加载的结果，没加载成功过时为 null */
    public JSONObject getResult() {
        return mResult;
    }
}
