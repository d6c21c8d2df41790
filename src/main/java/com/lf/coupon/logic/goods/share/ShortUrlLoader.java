/*
 * Singleton that builds its own GET request to the short-link endpoint and keeps the short_url
 * from the last successful reply. initDownloadTask does not add long_link, so it has to arrive
 * with the load parameters.
 */
package com.lf.coupon.logic.goods.share;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONException;
import org.json.JSONObject;

/** 把分享的长链接（参数 long_link）换成短链接 */
public class ShortUrlLoader extends NetLoader {
    private static ShortUrlLoader mShortUrlLoader;
    private Context mContext;
    private String mShortUrl;

    public static ShortUrlLoader getInstance(Context context) {
        if (mShortUrlLoader == null) {
            mShortUrlLoader = new ShortUrlLoader(context);
        }
        return mShortUrlLoader;
    }

    private ShortUrlLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        // Same hand-built request as the hot-words loader: a fixed path under HOST, codeVersion 1,
        // appKey from resources, then the shared parameters from LoadUtils.
        downloadCheckTask.mUrl = LocalConsts.HOST + "/share/shortUrl.json";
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
            // getString throws when short_url is missing, so such a reply counts as a failure and
            // mShortUrl keeps the previous link.
            mShortUrl = new JSONObject(previousResult).getJSONObject("data").getString("short_url");
        } catch (JSONException e) {
            return mContext.getString(com.lf.base.R.string.core_load_data_fail);
        }
        return null;
    }

    /** 最近一次换到的短链接 */
    public String getShortUrl() {
        // null until the first successful load; afterwards it holds the latest link even if later
        // loads fail.
        return mShortUrl;
    }
}
