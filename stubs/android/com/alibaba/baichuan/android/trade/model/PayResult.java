/*
 * Stand-in for the trade SDK's pay result (the type of TradeResult.payResult; the app never names it).
 */
package com.alibaba.baichuan.android.trade.model;

import java.util.ArrayList;
import java.util.List;

public class PayResult {

    /** 支付成功的订单号 */
    public List<String> paySuccessOrders = new ArrayList<>();
}
