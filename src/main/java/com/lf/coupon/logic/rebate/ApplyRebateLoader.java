/*
 * Submits a manual rebate application and turns the reply into a RebateRecord. Callers pass query
 * and form parameters to loadResource. The request goes to the endpoint built in initDownloadTask,
 * and onParseBean builds the record from the reply's JSON. One shared instance is used across the
 * app.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 手动申请返利：提交订单号（user_id、taobao_id、order_num），后台核对订单后返回生成的返利记录，
 * 成功时由 get() 取得（RebateRecord）。
 */
public class ApplyRebateLoader extends BeanNetLoader {
    private static ApplyRebateLoader mApplyRebateLoader;
    private Context mContext;

    private ApplyRebateLoader(Context context) {
        super(context, null);
        mContext = context.getApplicationContext();
    }

    public static ApplyRebateLoader getInstance(Context context) {
        if (mApplyRebateLoader == null) {
            mApplyRebateLoader = new ApplyRebateLoader(context);
        }
        return mApplyRebateLoader;
    }

    /**
     * @param params     GET 参数，可为 null
     * @param postParams POST 参数（申请的内容），可为 null
     */
    public void loadResource(HashMap<String, String> params, HashMap<String, String> postParams) {
        // Nothing is added here; the caller supplies every application field in these maps.
        loadWithParams(params, postParams);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/rebate/applyRebate.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    @Override
    public Object onParseBean(JSONObject json) {
        // RebateRecord throws when order_num or order_status is missing or when auction_infos is
        // not an array of objects. In that case this returns null instead of a record.
        try {
            return new RebateRecord(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
