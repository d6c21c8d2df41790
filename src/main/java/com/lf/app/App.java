/*
 * Application subclass that publishes its context in a static field at onCreate. It offers
 * name-based resource lookups in the app's own package and a helper that finds the current process
 * name. All lookups go through mContext, so they must not run before onCreate.
 */
package com.lf.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * 应用基类：保存应用 Context，并提供按名字取资源的方法（在应用自己的包里用 getIdentifier 查找）。
 */
public class App extends Application {
    /** 应用 Context，onCreate 后可用 */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * getIdentifier returns 0 when no resource matches; id and layout pass that 0 on, while string
     * and drawable hand it to getString or getDrawable, which have no resource 0.
     */
    private static int identifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /** 名为 name 的字符串资源 */
    public static String string(String name) {
        return mContext.getString(identifier(name, "string"));
    }

    /** 名为 name 的 view id，没有则为 0 */
    public static int id(String name) {
        return identifier(name, "id");
    }

    /** 名为 name 的布局，没有则为 0 */
    public static int layout(String name) {
        return identifier(name, "layout");
    }

    /** 名为 name 的图片 */
    public static Drawable drawable(String name) {
        return ContextCompat.getDrawable(mContext, identifier(name, "drawable"));
    }

    /** 当前进程名 */
    public static String getCurProcessName(Context context) {
        // First matches this pid against the running-process list. If that list is unavailable or
        // lacks the pid, API 28 and later fall back to Application.getProcessName, and older
        // releases return null.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }
}
