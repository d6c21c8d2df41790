/*
 * Stand-in for the trade SDK's trade result, handed to AlibcTradeCallback.onTradeSuccess.
 */
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {

    public PayResult payResult = new PayResult();
}
