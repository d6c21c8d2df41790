package com.lf.coupon.logic.money;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * 用户的收支明细（参数 user_id），新的在前，分页。
 */
public class IncomeDetailLoader extends FenYeMapLoader2<IncomeDetailBean> {
    private static IncomeDetailLoader mIncomeDetailLoader;
    private Context mContext;

    private IncomeDetailLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static IncomeDetailLoader getInstance(Context context) {
        if (mIncomeDetailLoader == null) {
            mIncomeDetailLoader = new IncomeDetailLoader(context);
        }
        return mIncomeDetailLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/money/incomeDetail.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public IncomeDetailBean onParseBean(JSONObject jobj) {
        return JSON.parseObject(jobj.toString(), IncomeDetailBean.class);
    }
}
