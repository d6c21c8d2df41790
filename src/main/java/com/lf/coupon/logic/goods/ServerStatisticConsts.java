package com.lf.coupon.logic.goods;

/**
 * ServerStatisticLoader 报告的行为类型（参数 type）
 */
public class ServerStatisticConsts {
    /** 购买（付款成功） */
    public static final String ACTION_BUY = "buy";
}
