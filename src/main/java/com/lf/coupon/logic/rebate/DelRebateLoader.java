/*
 * Sends a delete request for one rebate record. Only the endpoint and the common parameters are
 * set here; callers add the parameters that identify the record. The reply goes through
 * NetLoader's own parsing, since no parse method is overridden. One shared instance is created on
 * first use.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * 删除一条返利记录（参数 user_id、order_num、order_status）。待返利的记录后台不允许删除。
 */
public class DelRebateLoader extends NetLoader {
    private static DelRebateLoader mDelRebateLoader;
    private Context mContext;

    private DelRebateLoader(Context context) {
        super(context);
        // Only the application context is kept, so the shared instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static DelRebateLoader getInstance(Context context) {
        if (mDelRebateLoader == null) {
            mDelRebateLoader = new DelRebateLoader(context);
        }
        return mDelRebateLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/rebate/delRebate.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }
}
