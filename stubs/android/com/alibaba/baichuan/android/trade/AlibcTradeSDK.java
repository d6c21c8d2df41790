/*
 * Stand-in for the trade SDK's global switches. Pages are always opened as H5 in the given WebView.
 */
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {

    private static boolean sForceH5;

    public static void setForceH5(boolean forceH5) {
        sForceH5 = forceH5;
    }

    public static boolean isForceH5() {
        return sForceH5;
    }

    /** 释放 (spelled as the callers spell it) */
    public static void destory() {
        sForceH5 = false;
    }
}
