/*
 * Keeps one instance per process. It loads activity messages with a task from AccountTaskUrl,
 * appends the parsed items to mMsgs and saves the reply's time as last_time in app_info.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.tools.comm.MsgBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 同步活动消息：取 time 之后发给用户的消息，并把最新一条的时间记为下次同步的起点
 * （app_info 里的 last_time）。
 */
public class LastGetActivityMsgLoader extends NetLoader {

    private static LastGetActivityMsgLoader mLoader;

    /**
     * Application context, so the static instance does not keep the caller's Activity alive.
     */
    private Context mContext;
    /** 同步到的消息，新的在后 */
    private ArrayList<MsgBean> mMsgs = new ArrayList<>();

    private LastGetActivityMsgLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static LastGetActivityMsgLoader getInstance(Context context) {
        if (mLoader == null) {
            mLoader = new LastGetActivityMsgLoader(context);
        }
        return mLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return AccountTaskUrl.getActivityMsgTask(mContext);
    }

    @Override
    public String parse(String previousResult, Object... objects) {
        // A non-null message from the base parse means the reply already failed, so it is returned
        // and the body is not read.
        String message = super.parse(previousResult, objects);
        if (message != null) {
            return message;
        }
        try {
            JSONObject data = new JSONObject(previousResult).getJSONObject("data");
            JSONArray list = data.getJSONArray("list");
            // Items are appended: nothing here clears mMsgs, so each sync adds to the list. Items
            // parsed before a bad one stay in it.
            for (int i = 0; i < list.length(); i++) {
                mMsgs.add(new MsgBean(list.getJSONObject(i)));
            }
            String time = data.optString("time");
            // optString gives "" for a missing time, and then the stored last_time keeps its
            // value.
            if (time.length() > 0) {
                SharedPreferences sp = mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE);
                sp.edit().putString("last_time", time).apply();
            }
        } catch (JSONException e) {
            // A missing data or list, or a malformed item, ends here with the generic failure
            // string.
            return mContext.getString(com.lf.base.R.string.core_load_data_fail);
        }
        return null;
    }

    /** 同步到的消息 */
    public ArrayList<MsgBean> getMsgs() {
        return mMsgs;
    }
}
