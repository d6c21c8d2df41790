/*
 * Singleton NetLoader for the bind-phone endpoint; callers pass user_id, phone and optionally
 * change through loadWithParams. initDownloadTask builds the request the same way as the
 * AccountTaskUrl factories, but with its own path.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * 把手机号绑定到账号（参数 user_id、phone；更换已绑定的号码时再加 change=1）
 */
public class BindPhoneLoader extends NetLoader {
    private static BindPhoneLoader mBindPhoneLoader;
    private Context mContext;

    private BindPhoneLoader(Context context) {
        super(context);
        // The application context is kept, so the singleton holds no reference to the activity
        // that first created it.
        mContext = context.getApplicationContext();
    }

    public static BindPhoneLoader getInstance(Context context) {
        if (mBindPhoneLoader == null) {
            mBindPhoneLoader = new BindPhoneLoader(context);
        }
        return mBindPhoneLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // A new task is built for each request, so parameters from an earlier request do not carry
        // over.
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/account/bindPhone.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }
}
