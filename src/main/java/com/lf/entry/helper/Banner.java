/*
 * Horizontal pager that lays its children side by side, one view width each, and shows one page at
 * a time by scrolling itself to page × width. A Scroller animates each snap through snapTo and
 * computeScroll. Touch handling drags the content and, on release, picks the neighbouring or the
 * nearest page by fling velocity. A Runnable that posts itself again advances one page every
 * FLIP_INTERVAL while the view is attached, wrapping from the last page to the first; a touch
 * pauses it until release. Each page change is pushed to an optional CircleFlowIndicator through
 * onSwitched.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横幅：子 View 横向排成一页一页，可左右滑动，每隔几秒自动翻到下一页（最后一页后回到第一页）。
 * 翻页时通知 CircleFlowIndicator。
 */
public class Banner extends ViewGroup {
    /** 自动翻页间隔，毫秒 */
    private static final int FLIP_INTERVAL = 4000;
    /**
     * Snap animation length in milliseconds.
     */
    private static final int SNAP_DURATION = 400;

    /**
     * Index of the page shown; snapTo and onViewRemoved keep it within 0..childCount-1.
     */
    private int mCurrent = 0;
    private CircleFlowIndicator mIndicator;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private float mLastX;
    private float mDownX;
    private boolean mDragging;
    /**
     * Created on the constructing thread's looper; mFlipRunnable is the only thing posted to it.
     */
    private Handler mHandler = new Handler();

    private Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one page nothing moves but the runnable still posts itself again; with
            // 3 pages, page 2 goes to (2 + 1) % 3 = 0.
            if (getChildCount() > 1) {
                snapTo((mCurrent + 1) % getChildCount());
            }
            mHandler.postDelayed(this, FLIP_INTERVAL);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A release only switches pages by speed alone when the fling is four times the platform's
        // minimum fling speed.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        if (mIndicator != null) {
            // Pushes the current page at once so the dots are right before the first flip.
            mIndicator.onSwitched(mCurrent);
        }
    }

    /**
     * @return 页数
     */
    public int getViewsCount() {
        return getChildCount();
    }

    /**
     * @return 当前页
     */
    public int getCurrent() {
        return mCurrent;
    }

    /**
     * 翻到第 page 页
     */
    public void snapTo(int page) {
        if (getChildCount() == 0) {
            return;
        }
        // Out-of-range pages are clamped, so the -1 or childCount that onTouchEvent can pass stays
        // on the first or last page.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // Distance from the current scroll position to the page's left edge, e.g. page 2, width
        // 1080 and scrollX 1500 give dx 660.
        int dx = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        if (page != mCurrent) {
            mCurrent = page;
            if (mIndicator != null) {
                mIndicator.onSwitched(mCurrent);
            }
        }
        // The invalidate starts the draw pass whose computeScroll steps the animation.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each child gets exactly the banner's width so that pages line up with the i × width
        // layout in onLayout.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The banner is as tall as its tallest child, resolved against the parent's height spec.
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i sits at x = i × width; pages are brought into view by scrolling the banner,
            // not by moving children.
            child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
        }
        if (changed) {
            // 大小变了：直接停在当前页
            mScroller.abortAnimation();
            // Scroll offsets are multiples of the width, so without this jump a width change would
            // leave a page half visible.
            scrollTo(mCurrent * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Frames keep being requested until the Scroller reports the animation done.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A down during a running snap is intercepted at once so the user can catch the
                // moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Past the touch slop the gesture belongs to the banner, and the parent is
                    // told not to take it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // With one page or none, touches are never intercepted and children keep their clicks.
        return mDragging && getChildCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A banner with fewer than two pages leaves touches to the default View handling.
        if (getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Auto flipping pauses while a finger is down; startFlipping on release restarts
                // the full interval.
                mHandler.removeCallbacks(mFlipRunnable);
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                int dx = (int) (mLastX - x);
                int max = (getChildCount() - 1) * getWidth();
                // The drag follows the finger but is clamped to the first and last pages, e.g. 3
                // pages of width 1080 allow scrollX 0..2160.
                int target = Math.max(0, Math.min(getScrollX() + dx, max));
                scrollTo(target, 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; a positive value means the finger moved right,
                // which shows the previous page.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                int page;
                if (velocity > mMinFlingVelocity) {
                    page = mCurrent - 1;
                } else if (velocity < -mMinFlingVelocity) {
                    page = mCurrent + 1;
                } else {
                    // A slow release picks the page under the centre: scrollX 1600 and width 1080
                    // give (1600 + 540) / 1080 = 1. Math.max avoids dividing by zero before
                    // layout.
                    page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                }
                snapTo(page);
                // The tracker lasts one gesture and is obtained again on the next touch event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                startFlipping();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A new page changes the number of dots.
        refreshIndicator();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Keeps mCurrent valid when trailing pages go, e.g. removing page 2 of 3 while it shows
        // moves to page 1.
        if (mCurrent >= getChildCount()) {
            mCurrent = Math.max(0, getChildCount() - 1);
            scrollTo(mCurrent * getWidth(), 0);
        }
        refreshIndicator();
    }

    /** 页数变了，圆点重新量大小 */
    private void refreshIndicator() {
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrent);
            // requestLayout is needed because the indicator's measured width depends on the page
            // count.
            mIndicator.requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flipping runs only while attached; onDetachedFromWindow drops the pending post so
        // nothing runs for a detached view.
        startFlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mFlipRunnable);
    }

    private void startFlipping() {
        // Removing first keeps at most one post pending, so repeated starts don't make flipping
        // faster.
        mHandler.removeCallbacks(mFlipRunnable);
        mHandler.postDelayed(mFlipRunnable, FLIP_INTERVAL);
    }
}
