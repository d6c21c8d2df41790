/*
 * Decides for NetLoader whether a stored successful result is stale, based on the chosen mode and,
 * in Activity mode, on a context supplied through setContext.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

/**
 * 加载器的更新时间设置，见 {@link NetEnumRefreshTime}。
 */
public class NetRefreshBean {
    private NetEnumRefreshTime mRefreshTime;
    private Context mContext;

    public NetRefreshBean(NetEnumRefreshTime refreshTime) {
        mRefreshTime = refreshTime;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * @param serverExpiration 服务器回复给出的过期时刻（毫秒），0 表示没给
     * @return 已有结果是否过期
     */
    boolean isExpired(long serverExpiration) {
        switch (mRefreshTime) {
            case Server:
                // An expiration of 0 (none given) never expires; an expiration 1000 ms in the past
                // is expired.
                return serverExpiration > 0 && System.currentTimeMillis() >= serverExpiration;
            case Activity:
                if (mContext instanceof android.app.Activity) {
                    android.app.Activity activity = (android.app.Activity) mContext;
                    // With a null or non-Activity context, this mode never expires, so the result
                    // lasts until the loader's release is called.
                    return activity.isFinishing() || activity.isDestroyed();
                }
                return false;
            case None:
            default:
                return true;
        }
    }
}
