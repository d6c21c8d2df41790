/*
 * Converts dp values to pixels using the display density.
 */
package com.lf.view.tools;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class UnitConvert {

    /**
     * dp 转为像素，四舍五入
     */
    public static int DpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }
}
