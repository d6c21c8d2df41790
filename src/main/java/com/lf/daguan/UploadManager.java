/*
 * Collects user actions on goods and posts them to the userAction endpoint. upload queues exposure
 * actions in memory, and they are sent as one batch when uploadShow is called; every other action
 * is sent alone right away. The request is built on the caller's thread and the network call runs
 * on one background thread, so uploads go out one at a time, in order.
 */
package com.lf.daguan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把用户对商品的行为上传给推荐服务。曝光（show、rec_show）先攒着，由 uploadShow 一起上传；
 * 其它行为（点击、领券、购买…）立即上传。
 */
public class UploadManager {
    private static final String TAG = "UploadManager";

    private static UploadManager mUploadManager;

    private Context mContext;
    private ArrayList<UserAction> mShows = new ArrayList<>();
    /**
     * A single worker thread keeps uploads sequential and off the calling thread.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private UploadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UploadManager getInstance(Context context) {
        if (mUploadManager == null) {
            mUploadManager = new UploadManager(context);
        }
        return mUploadManager;
    }

    /**
     * @param goodsId   商品 id
     * @param action    view / cart / buy / show / rec_show / click / rec_click
     * @param requestId 推荐请求 id，不是推荐位的为空串
     */
    public UserAction createUserAction(Context context, String goodsId, String action, String requestId) {
        SharedPreferences sp = context.getSharedPreferences("coupon", Context.MODE_PRIVATE);
        // The user id comes from the "coupon" preferences and is an empty string when none is
        // saved.
        return new UserAction(sp.getString("user_id", ""), goodsId, action, requestId);
    }

    public void upload(Context context, UserAction userAction) {
        if (userAction.isShow()) {
            // Shows are only queued here. They stay in memory until uploadShow runs, and are never
            // sent if it does not.
            synchronized (mShows) {
                mShows.add(userAction);
            }
            return;
        }
        ArrayList<UserAction> actions = new ArrayList<>();
        actions.add(userAction);
        send(context, actions);
    }

    /** 上传攒下的曝光 */
    public void uploadShow(Context context) {
        ArrayList<UserAction> shows;
        synchronized (mShows) {
            if (mShows.isEmpty()) {
                return;
            }
            // The list is copied and then cleared under the lock, so shows added while this batch
            // is sent wait for the next call.
            shows = new ArrayList<>(mShows);
            mShows.clear();
        }
        send(context, shows);
    }

    private void send(Context context, ArrayList<UserAction> actions) {
        final DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/daguan/userAction.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        JSONArray array = new JSONArray();
        try {
            for (UserAction action : actions) {
                array.put(action.toJson());
            }
        } catch (JSONException e) {
            // If any action fails to serialize, the whole batch is dropped and no request is made.
            return;
        }
        downloadCheckTask.addPostParams("actions", array.toString());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadCheckTask.download();
                } catch (Exception e) {
                    // 统计数据，失败就丢掉
                    Log.w(TAG, "upload failed " + e);
                }
            }
        });
    }
}
