/*
 * Reads the display size in pixels from the context's Resources and returns it as a two-element
 * array, width first.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class ScreenParameter {

    /**
     * @return {屏幕宽度, 屏幕高度}，单位像素
     */
    public static int[] getDisplayWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
