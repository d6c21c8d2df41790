/*
 * Singleton wrapper around the Umeng MobclickAgent analytics calls. onceEvent adds a per-device
 * guard by storing a flag for each event id in private SharedPreferences. Such an event is
 * therefore sent once until the app's data is cleared.
 */
package com.lf.tools.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计：事件交给统计 SDK；onceEvent 每台设备只记一次。
 */
public class DataCollect {

    private static DataCollect mDataCollect;

    private Context mContext;

    private DataCollect(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized DataCollect getInstance(Context context) {
        if (mDataCollect == null) {
            // The first caller's context is the one used; later contexts are ignored here.
            mDataCollect = new DataCollect(context);
        }
        return mDataCollect;
    }

    /** 记一次事件，value 为事件的取值（来源、按钮等） */
    public void addEvent(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }

    public void addEvent(Context context, String eventId) {
        // Without a separate value, the event id is also sent as the value.
        addEvent(context, eventId, eventId);
    }

    /** 只在第一次调用时记录，如 新用户 */
    public void onceEvent(Context context, String eventId) {
        SharedPreferences sp = mContext.getSharedPreferences("data_collect", Context.MODE_PRIVATE);
        if (!sp.getBoolean(eventId, false)) {
            // The flag is written before the event is sent; apply saves it asynchronously.
            sp.edit().putBoolean(eventId, true).apply();
            addEvent(context, eventId);
        }
    }

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
