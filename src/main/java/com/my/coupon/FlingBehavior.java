/*
 * Adjusts AppBarLayout nested flings. onNestedPreScroll records whether the last scroll step had
 * positive dy. onNestedFling uses that flag to make the fling velocity's sign match the last
 * scroll. For a RecyclerView target with negative velocity, it then decides from the list's scroll
 * position whether the fling counts as consumed. Only after that does it hand off to the default
 * behavior.
 */
package com.my.coupon;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lf.app.App;
import com.lf.view.tools.UnitConvert;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Threshold in pixels for 400 dp, set in each constructor; it is static, so the last instance
     * constructed sets it for all.
     */
    private static int TOP_FLING_HEIGHT;
    /**
     * True when the latest pre-scroll had dy > 0; written by onNestedPreScroll and read by
     * onNestedFling.
     */
    private boolean isPositive; //save and judge fling direction

    public FlingBehavior() {
        TOP_FLING_HEIGHT = UnitConvert.DpToPx(App.mContext, 400);
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TOP_FLING_HEIGHT = UnitConvert.DpToPx(context, 400);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // 让fling方向与最后一次滚动方向一致
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            // Flips a velocity that disagrees with the last scroll step. For example, velocityY
            // 3000 after a step with dy -5 becomes -3000. A zero velocity is left unchanged.
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int visiblePosition = layoutManager.findFirstVisibleItemPosition();
            // The layout manager is cast to LinearLayoutManager, so the list must use one; any
            // first visible position past 0 marks the fling consumed.
            if(visiblePosition > 0) {
                consumed = true;
            } else {
                View firstVisibilityChildView = layoutManager.findViewByPosition(visiblePosition);
                if (firstVisibilityChildView != null) {
                    int itemHeight = firstVisibilityChildView.getHeight();
                    // At position 0 the scrolled distance is just minus the first item's top. If
                    // 400 dp is 1200 px and the top is at -1500, 1500 > 1200 and the fling is
                    // consumed; at -800 it is not.
                    consumed = (visiblePosition * itemHeight - firstVisibilityChildView.getTop()) > TOP_FLING_HEIGHT;
                } else {
                    // No view for that position, such as -1 from an empty list, also counts as
                    // consumed.
                    consumed = true;
                }
            }
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after the default handling, so the next fling sees this step's direction; a dy
        // of 0 counts as not positive.
        isPositive = dy > 0;
    }
}
