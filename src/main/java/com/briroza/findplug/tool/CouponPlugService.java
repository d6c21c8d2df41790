/*
 * Accessibility service whose only job is to publish the foreground app's package in a static
 * field that other code reads directly. The field is updated on window-state changes and reset
 * when the system unbinds the service.
 */
package com.briroza.findplug.tool;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * 无障碍服务：记下当前在前台的应用包名，供剪贴板查券判断是否在淘宝中复制。
 * mCurPackageName 从不为null，服务未开启时为""。
 */
public class CouponPlugService extends AccessibilityService {
    public static String mCurPackageName = "";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // 只看窗口切换，包名即前台应用
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null) {
            mCurPackageName = event.getPackageName().toString();
        }
    }

    /**
     * Nothing to interrupt, since the service only records a package name.
     */
    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 服务关闭后不再知道前台是谁
        mCurPackageName = "";
        return super.onUnbind(intent);
    }
}
