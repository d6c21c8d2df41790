/*
 * Pages through a user's rebate records from the rebateList endpoint and turns each item into a
 * RebateRecord. Filter parameters such as the order status come from callers through
 * FenYeMapLoader2. This class only builds the request and parses records, and one shared instance
 * serves every caller.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的返利记录（参数 user_id、order_status：2 待返利，6 已返利，4 已失效），分页。
 */
public class RebateRecordFenYeLoader extends FenYeMapLoader2<RebateRecord> {
    private static RebateRecordFenYeLoader mRebateRecordFenYeLoader;
    private Context mContext;

    private RebateRecordFenYeLoader(Context context) {
        super(context);
        // Only the application context is kept, so the shared instance does not hold an Activity.
        mContext = context.getApplicationContext();
    }

    public static RebateRecordFenYeLoader getInstance(Context context) {
        if (mRebateRecordFenYeLoader == null) {
            mRebateRecordFenYeLoader = new RebateRecordFenYeLoader(context);
        }
        return mRebateRecordFenYeLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/rebate/rebateList.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    /** 缺订单号或状态的记录丢掉 */
    @Override
    public RebateRecord onParseBean(JSONObject jobj) {
        // Besides a missing order_num or order_status, an auction_infos value that is not an array
        // of objects also makes the constructor throw here.
        try {
            return new RebateRecord(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
