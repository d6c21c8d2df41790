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
 * 分页加载用户分享商品得到的返利（参数 user_id）
 */
public class ShareRebateLoader extends FenYeMapLoader2<ShareRebateBean> {
    private static ShareRebateLoader mShareRebateLoader;
    private Context mContext;

    private ShareRebateLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static ShareRebateLoader getInstance(Context context) {
        if (mShareRebateLoader == null) {
            mShareRebateLoader = new ShareRebateLoader(context);
        }
        return mShareRebateLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/money/shareRebateList.json";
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
    public ShareRebateBean onParseBean(JSONObject jobj) {
        return JSON.parseObject(jobj.toString(), ShareRebateBean.class);
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mShareRebateLoader = null;
    }
}
