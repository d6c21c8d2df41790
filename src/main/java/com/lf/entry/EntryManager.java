/*
 * Loads entry lists by id and keeps them in a map shared with callers. load sends the ids and the
 * current user to the entries endpoint, and the inner loader's parse fills the map. get hands out
 * the list for an id, creating an empty one if needed. Because parse refills existing lists in
 * place, a module that took a list before loading sees the new entries. goTo turns an entry's
 * intent text into an Intent and starts it.
 */
package com.lf.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 入口管理：按列表 id 加载入口（广告位、宫格、横幅），一次可以加载多个列表（id 用逗号连接）。
 * 加载完发广播 getAction()，extra "id" 是请求的 id 串，"baseloader_status" 是否成功。
 */
public class EntryManager {
    private static final String TAG = "EntryManager";

    private static EntryManager mEntryManager;

    private Context mContext;
    private EntryLoader mEntryLoader;
    /**
     * Starts empty, so requests made before setUserId send an empty user_id.
     */
    private String mUserId = "";
    /** 列表 id -> 入口 */
    private HashMap<String, ArrayList<Entry>> mEntries = new HashMap<>();

    private EntryManager(Context context) {
        mContext = context.getApplicationContext();
        mEntryLoader = new EntryLoader(mContext);
    }

    public static EntryManager getInstance(Context context) {
        if (mEntryManager == null) {
            mEntryManager = new EntryManager(context);
        }
        return mEntryManager;
    }

    public String getAction() {
        return mEntryLoader.getAction();
    }

    /** 加载这些列表，ids 如 "6,7,31" */
    public void load(String ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ids);
        params.put("user_id", mUserId);
        mEntryLoader.loadWithParams(params);
    }

    /** 列表 id 的入口；没加载过或没有时是空列表 */
    public ArrayList<Entry> get(String id) {
        ArrayList<Entry> entries = mEntries.get(id);
        // Storing the new empty list means the caller and a later parse share one object, so the
        // caller's list is filled when data arrives.
        if (entries == null) {
            entries = new ArrayList<>();
            mEntries.put(id, entries);
        }
        return entries;
    }

    /** 打开入口指向的页面 */
    public void goTo(Context context, Entry entry) {
        try {
            Intent intent = new ParseableIntent(entry.getIntent());
            // Starting an Activity from a non-Activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "can not open entry " + entry.getIntent(), e);
        }
    }

    /** 请求入口时带上的用户 */
    public void setUserId(String userId) {
        // Null is stored as an empty string, so load never sends a null user_id.
        mUserId = userId == null ? "" : userId;
    }

    /** 加载入口，回复的 data 是 {列表 id: [入口...]} */
    private class EntryLoader extends NetLoader {

        EntryLoader(Context context) {
            super(context);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
            downloadCheckTask.mIsSimple = true;
            downloadCheckTask.mUrl = LocalConsts.HOST + "/entry/entries.json";
            downloadCheckTask.addParams("codeVersion", "1");
            downloadCheckTask.addParams("appKey", App.string("appkey"));
            LoadUtils.addUniversalParam(mContext, downloadCheckTask);
            return downloadCheckTask;
        }

        @Override
        public String parse(String previousResult, Object... objects) {
            String message = super.parse(previousResult, objects);
            if (message != null) {
                return message;
            }
            try {
                JSONObject data = new JSONObject(previousResult).getJSONObject("data");
                // Each key of data is a list id. Lists not in the reply keep their old entries.
                Iterator<String> ids = data.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    JSONArray array = data.getJSONArray(id);
                    // 换掉列表的内容而不是列表本身，已拿到列表的模块也能看到新入口
                    ArrayList<Entry> entries = get(id);
                    entries.clear();
                    for (int i = 0; i < array.length(); i++) {
                        entries.add(new Entry(array.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                // On a malformed reply the failure message is returned. Lists already refilled
                // before the error keep their new contents.
                return mContext.getString(com.lf.base.R.string.core_load_data_fail);
            }
            return null;
        }
    }
}
