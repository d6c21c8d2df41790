/*
 * Requests the server's countersign endpoint with method "select" and keeps the token taken from
 * the reply in a field. parse returns null to the base loader, so callers read the result through
 * getTKL after a load has finished. The refresh time is set to None. getInstance creates one
 * shared instance, and nothing in this class resets it.
 */
package com.lf.coupon.logic.goods.share;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/** 获取并解析淘口令 */
public class TaoKouLingLoader extends NetLoader {
    private static TaoKouLingLoader mTaoKouLingLoader;
    private Context mContext;
    private String tkl;

    public static TaoKouLingLoader getInstance(Context context) {
        if (mTaoKouLingLoader == null) {
            mTaoKouLingLoader = new TaoKouLingLoader(context);
        }
        return mTaoKouLingLoader;
    }

    private TaoKouLingLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        // 设置自动更新时间
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        netRefreshBean.setContext(mContext);

        setRefreshTime(netRefreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/countersign.json";
        downloadCheckTask.addParams("method", "select");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    @Override
    public String parse(String previousResult, Object... objects) {
        try {
            JSONObject jsonObject = new JSONObject(previousResult);
            // The "data" value is read as text and then parsed as a JSON object of its own before
            // the token path is followed.
            String data = jsonObject.getString("data");

            JSONObject dataObject = new JSONObject(data);
            // tkl is the token of the last reply, null when its path
            // tbk_tpwd_create_response.data.model is missing or the reply is malformed.
            tkl = dataObject.getJSONObject("tbk_tpwd_create_response").getJSONObject(
                    "data").getString("model");
        } catch (Exception e) {
            // Any failure, including a reply that is not JSON, overwrites the previous token with
            // null, so getTKL does not return a stale token after a failed parse.
            tkl = null;
        }
        return null;
    }

    /**
     * Returns null until a reply has been parsed successfully.
     */
    public String getTKL() {
        return tkl;
    }

}
