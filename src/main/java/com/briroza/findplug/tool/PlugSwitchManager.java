/*
 * Reads and writes boolean switches in one private preferences file through the application
 * context, so any context can be passed. Keys never written read as false. Writes use apply, so
 * they reach disk asynchronously but later reads in the same process see them at once.
 */
package com.briroza.findplug.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 插件的开关，保存在SharedPreferences中。
 * 用到的键："spf_plug_auto"、"spf_plug_self"（两种查券模式），
 * "spf_plug_switch_auto"、"spf_plug_switch_self"（查到券后是否自动打开）。
 * 没有保存过的开关都是关闭的。
 */
public class PlugSwitchManager {
    private static final String SPF_NAME = "plug_switch";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSwitch(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void refreshSwitch(Context context, String key, boolean isOn) {
        getPreferences(context).edit().putBoolean(key, isOn).apply();
    }
}
