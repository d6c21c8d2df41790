/*
 * Static checks for the three grants the plugin needs, read fresh from system settings or services
 * on every call with nothing cached. Notification access and accessibility are found by searching
 * secure settings strings for this app's components. The overlay check picks its method by API
 * level.
 */
package com.briroza.findplug.tool;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 查询插件需要的三项权限是否已授予本应用：通知使用权、无障碍服务、悬浮窗。
 */
public class CouponPlugManager {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW，4.4到5.1上没有公开的常量 */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * 通知使用权：系统设置 enabled_notification_listeners 中有本应用的包名
     */
    public static boolean notificationListenerEnable(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // A plain substring test on the component list: any enabled listener of this package makes
        // this true, and an unset setting reads as false.
        return flat != null && flat.contains(context.getPackageName());
    }

    /**
     * 无障碍：系统设置 enabled_accessibility_services 中有本应用的 CouponPlugService
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        // Only this exact service counts; other enabled services of the same app do not match.
        ComponentName service = new ComponentName(context, CouponPlugService.class);
        // 以":"分隔的组件名，系统可能写全名或简写
        for (String s : services.split(":")) {
            if (s.equalsIgnoreCase(service.flattenToString())
                    || s.equalsIgnoreCase(service.flattenToShortString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 悬浮窗权限：6.0起用 Settings.canDrawOverlays，4.4到5.1查 AppOps，更早的系统没有这项权限
     */
    public static boolean getAppOps(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOp(int, int, String) is reached by reflection because the SDK does not
                // expose it on these releases; any reflection or cast failure reads as not
                // granted.
                Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW,
                        Process.myUid(), context.getPackageName());
                // MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all read as not granted.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        }
        // Reports true so callers go ahead and add the window on these releases.
        return true;
    }
}
