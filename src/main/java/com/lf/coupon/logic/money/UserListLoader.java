/*
 * Base for per-user paged lists. Each subclass supplies an endpoint path and a bean class. This
 * class builds the request against that path and turns each record into the bean with fastjson,
 * matching JSON keys to bean properties by name.
 */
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
 * 按用户（参数 user_id）分页加载的列表：地址是 HOST 下的 path，页码 start_page、每页个数 size，
 * 每条按字段名解析成 beanClass。
 */
public abstract class UserListLoader<T> extends FenYeMapLoader2<T> {
    private final Context mContext;
    private final String mPath;
    private final Class<T> mBeanClass;

    protected UserListLoader(Context context, String path, Class<T> beanClass) {
        super(context);
        // The application context is kept instead of the given one, so a singleton subclass does
        // not hold an Activity.
        mContext = context.getApplicationContext();
        mPath = path;
        mBeanClass = beanClass;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + mPath;
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    @Override
    public T onParseBean(JSONObject jobj) {
        // The org.json object is converted to text so that fastjson can parse it into mBeanClass.
        return JSON.parseObject(jobj.toString(), mBeanClass);
    }
}
