/*
 * Static helpers for this app's version name and manifest meta-data. It also keeps a per-device
 * count of distinct days on which the app was opened. That count lives in its own preferences file
 * as the last counted day and the running total.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用自身的信息和使用记录。
 */
public class SoftwareData {
    private static final String SP_NAME = "software_data";
    private static final String KEY_LAST_DAY = "last_open_day";
    private static final String KEY_DAYS = "open_days";

    /** 版本名（versionName），取不到时为 "" */
    public static String getAppliactionVersion(Context context) {
        try {
            // A missing versionName is reported as "", so callers get no null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 清单里 application 的 meta-data 值，没有时为 "" */
    public static String getMetaData(String name, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type is converted with String.valueOf, so an integer 5 comes back as
            // "5".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总能找到
        }
        return "";
    }

    /** 记录一次打开应用（每天只计一次） */
    public static void userOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The day string uses the default time zone and a fixed US locale so its digits stay
        // ASCII; comparing it with the stored day is what limits counting to once per calendar
        // day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(sp.getString(KEY_LAST_DAY, ""))) {
            // Example: two opens on one day, then one the next day, give a count of 2; day and
            // count go into one edit, so they change together.
            sp.edit().putString(KEY_LAST_DAY, today)
                    .putInt(KEY_DAYS, sp.getInt(KEY_DAYS, 0) + 1)
                    .apply();
        }
    }

    /** 用户打开过应用的天数 */
    public static int getUserDays(Context context) {
        // 0 until userOpen has run at least once.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_DAYS, 0);
    }
}
