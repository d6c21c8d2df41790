/*
 * Stand-in for the trade SDK's trade callback. The stand-in never completes a payment, so onTradeSuccess
 * is only ever called by a test that drives it itself.
 */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
