/*
 * Bridge object exposed to a WebView's JavaScript. Its two annotated methods turn page callbacks
 * into app-local broadcasts: one carries the page HTML and one signals a click on the coupon-claim
 * button. setIsAlive lets the hosting page silence both once it is closed.
 */
package com.lf.coupon;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * 网页中的 myObject：页面里注入的脚本通过它把网页源码和"领取"点击交给应用，
 * 以广播的形式发给打开网页的页面（AliSdkWebViewProxyActivity）。
 */
public class JavaScriptObject {
    public static final String BROADCAST_HTML_SOURCE = "COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE";
    public static final String BROADCAST_RECEIVE_COUPON = "BROADCAST_RECEIVE_COUPON";

    private Context mContext;
    /** 是否发送网页源码（只有带优惠券的商品页需要检查券是否失效） */
    private boolean mNeedHtmlSource;
    /** 页面关闭后不再发广播 */
    private boolean mIsAlive = true;

    public JavaScriptObject(Context context) {
        this(context, true);
    }

    public JavaScriptObject(Context context, boolean needHtmlSource) {
        // Keeps the application context, since script calls can arrive after the page that created
        // the bridge is gone.
        mContext = context.getApplicationContext();
        mNeedHtmlSource = needHtmlSource;
    }

    public void setIsAlive(boolean isAlive) {
        mIsAlive = isAlive;
    }

    /**
     * 页面加载完后脚本传来的网页源码
     */
    @JavascriptInterface
    public void showHtmlSource(String html) {
        // Both flags must be true; the one-argument constructor turns HTML forwarding on.
        if (mIsAlive && mNeedHtmlSource) {
            Intent intent = new Intent(BROADCAST_HTML_SOURCE);
            // The HTML is stored under an extra whose name is the action string itself.
            intent.putExtra(BROADCAST_HTML_SOURCE, html);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 点了页面中插入的"领取"
     */
    @JavascriptInterface
    public void receiveCoupon() {
        if (mIsAlive) {
            Intent intent = new Intent(BROADCAST_RECEIVE_COUPON);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }
}
