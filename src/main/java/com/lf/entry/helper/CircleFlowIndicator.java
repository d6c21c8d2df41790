/*
 * Draws one dot per Banner page, solid white for the current page and half transparent for the
 * rest, and draws nothing with fewer than two pages. The page count comes from the Banner given to
 * setViewFlow, while the Banner pushes page changes through onSwitched. Both links must be set for
 * the dots to follow the pager.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner 的页码圆点：每页一个圆点，当前页实心，其它半透明。不足两页时不画。
 */
public class CircleFlowIndicator extends View {
    private Banner mBanner;
    private int mCurrent;
    private float mRadius;
    private float mSpacing;
    private Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A radius of 3 dp and a gap of 6 dp, converted to pixels by screen density.
        mRadius = 3 * density;
        mSpacing = 6 * density;
        mActivePaint.setColor(0xFFFFFFFF);
        // Alpha 0x80 makes inactive dots about half transparent.
        mInactivePaint.setColor(0x80FFFFFF);
    }

    public void setViewFlow(Banner banner) {
        mBanner = banner;
        mCurrent = banner.getCurrent();
        requestLayout();
        invalidate();
    }

    /**
     * Banner 翻页时调用
     */
    public void onSwitched(int current) {
        mCurrent = current;
        invalidate();
    }

    private int getCount() {
        // With no banner set there are no dots.
        return mBanner == null ? 0 : mBanner.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The wanted width is every dot's diameter plus the gaps between dots, e.g. 4 dots at
        // density 2 (radius 6, gap 12) give 48 + 36 = 84 px plus padding; + 0.5f rounds.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mSpacing + 0.5f);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 0.5f);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Room for a single dot is still measured, but nothing is drawn.
        if (count < 2) {
            return;
        }
        float total = count * 2 * mRadius + (count - 1) * mSpacing;
        // 圆点在可用区域里居中
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Dot centres step by one diameter plus one gap, e.g. with radius 6 and gap 12 the
            // second dot is at left + 6 + 18.
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
        }
    }
}
