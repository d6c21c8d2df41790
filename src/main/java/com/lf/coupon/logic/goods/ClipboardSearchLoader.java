/*
 * Keeps one shared paged loader of GoodsBean items that uses the same search request as
 * GoodsTaskUrl.getNewGoodsTask, sending the page number as "start_page" and the page size as
 * "size", and maps each JSON item straight into a GoodsBean with fastjson. The action handed to
 * the base loader is the base action followed by every key passed to addAction, in call order.
 * release drops the context and the shared instance, so the next getInstance builds a fresh loader
 * whose suffix starts empty.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

public class ClipboardSearchLoader extends FenYeMapLoader2<GoodsBean> {
    private static ClipboardSearchLoader mClipboardSearchLoader;
    private String TAG = "SearchFenyeLoader";
    private Context mContext;
    /** 记录标签，用于做api的请求处理 */
    private StringBuilder mActionString;

    private ClipboardSearchLoader(Context context) {
        super(context);
        // Holds the application context rather than the caller's, so the long-lived singleton does
        // not keep an Activity alive.
        mContext = context.getApplicationContext();
        mActionString = new StringBuilder();
    }

    public static ClipboardSearchLoader getInstance(Context context) {
        if (mClipboardSearchLoader == null) {
            // Once the instance exists, the context passed on later calls is ignored.
            mClipboardSearchLoader = new ClipboardSearchLoader(context);
        }
        return mClipboardSearchLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getNewGoodsTask(mContext);
    }

    /** 页面的序号字段，不同的接口需要处理 */
    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    /** 页面的单页数量，不同的接口需要处理 */
    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public GoodsBean onParseBean(JSONObject jobj) {
        return JSON.parseObject(jobj.toString(), GoodsBean.class);
    }

    @Override
    public String getAction() {
        // Keys accumulate and nothing here removes them: if the base returns "s", addAction("a")
        // then addAction("b") makes this "sab".
        return super.getAction() + mActionString.toString();
    }

    public void addAction(String key) {
        mActionString.append(key);
    }

    @Override
    public void release() {
        super.release();
        // This instance's mContext is now null, so callers must obtain a new loader through
        // getInstance instead of reusing the old reference.
        mContext = null;
        mClipboardSearchLoader = null;
    }
}
