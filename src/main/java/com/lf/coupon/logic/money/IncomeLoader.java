/*
 * Keeps a per-user income snapshot in memory, backed by the "income" SharedPreferences file.
 * setUserId swaps in the saved snapshot for that user, and loadResource asks the server for fresh
 * figures. parse writes the reply to preferences, and also to memory if the user has not changed
 * in the meantime. Set the user before loading, since a missing user id is sent as an empty
 * string.
 */
package com.lf.coupon.logic.money;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户的收入概况（余额、累计返利）。setUserId 后内存里就有这个用户的快照：
 * 上次加载成功时保存的，没有则为 0；loadResource 从后台刷新它。
 */
public class IncomeLoader extends NetLoader {
    private static IncomeLoader mIncomeLoader;
    private Context mContext;
    private String mUserId;
    private IncomeSnapshot mSnapshot;

    private IncomeLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public static IncomeLoader getInstance(Context context) {
        if (mIncomeLoader == null) {
            mIncomeLoader = new IncomeLoader(context);
        }
        return mIncomeLoader;
    }

    /** 切换到这个用户，换成他保存的快照 */
    public void setUserId(String userId) {
        // For the same user with a snapshot already in memory, keep it rather than reread
        // preferences.
        if (mSnapshot != null && userId != null && userId.equals(mUserId)) {
            return;
        }
        mUserId = userId;
        // A null user clears the snapshot, so getMemorySnapshot returns null again.
        mSnapshot = userId == null ? null : readSnapshot(userId);
    }

    /** 加载当前用户的收入，结果广播 getAction()（带 user_id） */
    public void loadResource() {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("user_id", mUserId == null ? "" : mUserId);
        loadResource(loadParam);
    }

    /** 当前用户的快照；还没 setUserId 时为 null */
    public IncomeSnapshot getMemorySnapshot() {
        return mSnapshot;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/money/income.json";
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
        // objects[0] is the LoadParam built in loadResource. Reading the id from it rather than
        // from mUserId keeps the reply with the user who asked for it.
        String userId = ((LoadParam) objects[0]).getParams().get("user_id");
        IncomeSnapshot snapshot = new IncomeSnapshot();
        try {
            // Both fields are required. If either is missing, the failure message is returned and
            // nothing is saved or shown.
            JSONObject data = new JSONObject(previousResult).getJSONObject("data");
            snapshot.setMoney(data.getString("money"));
            snapshot.setFlMoney(data.getString("fl_money"));
        } catch (JSONException e) {
            return mContext.getString(com.lf.base.R.string.core_load_data_fail);
        }
        // Example: a load for user A whose reply arrives after setUserId(B) is stored under
        // money_A and fl_money_A, while mSnapshot keeps B's values.
        saveSnapshot(userId, snapshot);
        // 期间换了用户的，只保存不显示
        if (userId != null && userId.equals(mUserId)) {
            mSnapshot = snapshot;
        }
        return null;
    }

    private IncomeSnapshot readSnapshot(String userId) {
        SharedPreferences sp = mContext.getSharedPreferences("income", Context.MODE_PRIVATE);
        IncomeSnapshot snapshot = new IncomeSnapshot();
        // The keys carry the user id, so each user has separate stored values. A user never loaded
        // reads as "0.00" for both.
        snapshot.setMoney(sp.getString("money_" + userId, "0.00"));
        snapshot.setFlMoney(sp.getString("fl_money_" + userId, "0.00"));
        return snapshot;
    }

    private void saveSnapshot(String userId, IncomeSnapshot snapshot) {
        SharedPreferences sp = mContext.getSharedPreferences("income", Context.MODE_PRIVATE);
        sp.edit().putString("money_" + userId, snapshot.getMoney())
                .putString("fl_money_" + userId, snapshot.getFlMoney()).apply();
    }
}
