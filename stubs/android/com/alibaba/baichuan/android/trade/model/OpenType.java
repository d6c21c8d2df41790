/*
 * Stand-in for the trade SDK's page open type. Only H5 (open in the given WebView) is used.
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5
}
