/*
 * Adds the common request parameters to a DownloadCheckTask: the app key, version name, channel
 * meta-data, package name and the saved user id. Each one is added only when it is non-empty and
 * the task has no parameter of that name yet.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;

/**
 * 请求的公共参数。
 */
public class LoadUtils {

    /**
     * 加上每个请求都带的参数（请求里已有的同名参数不覆盖）：
     * appKey、version（版本名）、market（渠道）、packageName，已登录时还有 user_id。
     */
    public static void addUniversalParam(Context context, DownloadCheckTask task) {
        addIfAbsent(task, "appKey", App.string("appkey"));
        addIfAbsent(task, "version", SoftwareData.getAppliactionVersion(context));
        addIfAbsent(task, "market", SoftwareData.getMetaData("UMENG_CHANNEL", context));
        addIfAbsent(task, "packageName", context.getPackageName());
        // 登录成功后保存的用户 id，未登录或已退出时为空
        SharedPreferences sp = context.getSharedPreferences("coupon", Context.MODE_PRIVATE);
        addIfAbsent(task, "user_id", sp.getString("user_id", ""));
    }

    private static void addIfAbsent(DownloadCheckTask task, String key, String value) {
        // Null and empty values are skipped, so a user with an empty saved "user_id" sends no
        // user_id parameter at all.
        if (value != null && value.length() > 0 && !task.getParams().containsKey(key)) {
            task.addParams(key, value);
        }
    }
}
