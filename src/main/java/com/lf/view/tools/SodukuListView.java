/*
 * A GridView that measures itself to the full height of its content, so it can sit inside a
 * scrolling list row and show every cell without scrolling on its own.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 九宫格：放在列表行里的 GridView，不自己滚动，高度展开到能放下所有格子
 */
public class SodukuListView extends GridView {

    public SodukuListView(Context context) {
        super(context);
    }

    public SodukuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodukuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使所有行都显示出来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by 2 keeps the size inside the bits a MeasureSpec reserves for size,
        // because its top two bits hold the mode. AT_MOST with this size lets GridView report the
        // height of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
