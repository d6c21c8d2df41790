/*
 * Lazy singleton that resolves configuration keys to string resources named with a fixed prefix,
 * so values come from the build's resources and cannot change at run time. getConfig reads
 * App.mContext, so it must not run before App.onCreate.
 */
package com.lf.controler.tools;

import android.content.Context;

import com.lf.app.App;

/**
 * 应用的配置项：键 key 的值是字符串资源 "config_" + key（放在 values/core_strings.xml 里），
 * 没有这个资源的键就是没有配置。
 */
public class Config {
    private static final String PREFIX = "config_";
    private static Config mConfig;

    private final Context mContext;

    private Config(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config(App.mContext);
        }
        return mConfig;
    }

    /** 配置值，没有配置时返回 defaultValue */
    public String getString(String key, String defaultValue) {
        // Example: key "channel" looks up string resource config_channel; an id of 0 means no such
        // resource.
        int id = mContext.getResources().getIdentifier(PREFIX + key, "string", mContext.getPackageName());
        return id == 0 ? defaultValue : mContext.getString(id);
    }

    /** 配置值，没有配置时抛异常 */
    public String getString(String key) throws Exception {
        // Only a missing resource throws; a configured empty string is returned as present.
        String value = getString(key, null);
        if (value == null) {
            throw new Exception("no config: " + key);
        }
        return value;
    }
}
