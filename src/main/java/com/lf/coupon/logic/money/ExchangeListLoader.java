package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.exchange.bean.ExchangeDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载用户的兑换记录（参数 user_id）
 */
public class ExchangeListLoader extends FenYeMapLoader2<ExchangeDetailBean> {
    private static ExchangeListLoader mExchangeListLoader;
    private Context mContext;

    private ExchangeListLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static ExchangeListLoader getInstance(Context context) {
        if (mExchangeListLoader == null) {
            mExchangeListLoader = new ExchangeListLoader(context);
        }
        return mExchangeListLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/money/exchangeList.json";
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
    public ExchangeDetailBean onParseBean(JSONObject jobj) {
        // 缺字段的记录不显示
        try {
            return new ExchangeDetailBean(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mExchangeListLoader = null;
    }
}
