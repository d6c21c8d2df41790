/*
 * Stand-in for the trade SDK's show params (how a page is opened).
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType mOpenType;
    private final boolean mNeedWait;

    public AlibcShowParams(OpenType openType, boolean needWait) {
        mOpenType = openType;
        mNeedWait = needWait;
    }

    public OpenType getOpenType() {
        return mOpenType;
    }

    public boolean isNeedWait() {
        return mNeedWait;
    }
}
