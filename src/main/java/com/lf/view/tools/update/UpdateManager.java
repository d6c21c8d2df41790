/*
 * Checks for a newer app version. checkUpdate puts the task into the shared UpdateLoader
 * singleton, registers mReceiver on the application context for the loader's action, optionally
 * shows a wait dialog and starts the load. UpdateLoader.parse fills the version fields from the
 * reply's data object. When the broadcast arrives, mReceiver unregisters itself, reads those
 * fields from the same singleton and shows the update dialog or, for a user-started check, a
 * toast. mIsAuto and mRegistered are shared with the receiver, so the last checkUpdate call
 * decides how the next reply is shown.
 */
package com.lf.view.tools.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lf.base.R;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.view.tools.WaitDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 检查新版本：请求给定的任务，回复的 data 为
 * {"version_code":66,"version_name":"5.6","download_url":"...","des":"..."}。
 * 版本号比本应用的大时弹框提示，确定后用浏览器打开下载地址。
 */
public class UpdateManager {
    private Context mContext;
    /** 自动检查时不显示等待框，也不提示“已是最新”和失败 */
    private boolean mIsAuto;
    /**
     * Pairs register with unregister: a second check before the reply does not register twice, and
     * onReceive unregisters only when registered.
     */
    private boolean mRegistered = false;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * @param task   取版本信息的任务
     * @param isAuto 是否自动检查（false 为用户点击检查）
     */
    public void checkUpdate(DownloadCheckTask task, boolean isAuto) {
        mIsAuto = isAuto;
        UpdateLoader loader = UpdateLoader.getInstance(mContext);
        // Must be set before loadWithParams, because initDownloadTask returns this field.
        loader.mTask = task;
        if (!mRegistered) {
            // The first broadcast of this action ends the listening, as onReceive unregisters from
            // the same application context.
            mContext.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(loader.getAction()));
            mRegistered = true;
        }
        if (!isAuto) {
            WaitDialog.show(mContext, mContext.getString(R.string.update_checking), true);
        }
        loader.loadWithParams(new HashMap<String, String>());
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRegistered) {
                mContext.getApplicationContext().unregisterReceiver(this);
                mRegistered = false;
            }
            if (!mIsAuto) {
                WaitDialog.cancel(mContext);
            }
            UpdateLoader loader = UpdateLoader.getInstance(mContext);
            // A failed check is a false or missing status extra (default false), or a version code
            // that parse left at -1, for example when the reply has no data object.
            if (!intent.getBooleanExtra("baseloader_status", false) || loader.mVersionCode < 0) {
                if (!mIsAuto) {
                    Toast.makeText(mContext, mContext.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Example: installed 65 and reply 66 with a URL shows the dialog; reply 66 with an
            // empty URL is treated like "already latest".
            if (loader.mVersionCode > getVersionCode() && !TextUtils.isEmpty(loader.mDownloadUrl)) {
                showUpdateDialog(loader.mVersionName, loader.mDes, loader.mDownloadUrl);
            } else if (!mIsAuto) {
                Toast.makeText(mContext, mContext.getString(R.string.update_latest), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0 as the fallback, any reply version of 1 or more counts as newer.
            return 0;
        }
    }

    private void showUpdateDialog(String versionName, String des, final String downloadUrl) {
        // A finishing activity gets no dialog, since its window is going away.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_title, versionName == null ? "" : versionName))
                .setMessage(des)
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                        if (!(mContext instanceof Activity)) {
                            // Starting an activity from a non-activity context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            // With no app able to open the URL, the failure is only logged.
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    /**
     * 取版本信息
     */
    private static class UpdateLoader extends NetLoader {
        /**
         * Built once on the application context; its fields keep the last parsed reply, which
         * mReceiver reads.
         */
        private static UpdateLoader mUpdateLoader;
        private DownloadCheckTask mTask;
        /**
         * -1 means no valid reply; parse resets it first, so a failed check never reuses the
         * version of an earlier one.
         */
        private int mVersionCode = -1;
        private String mVersionName;
        private String mDownloadUrl;
        private String mDes;

        static UpdateLoader getInstance(Context context) {
            if (mUpdateLoader == null) {
                mUpdateLoader = new UpdateLoader(context.getApplicationContext());
            }
            return mUpdateLoader;
        }

        private UpdateLoader(Context context) {
            super(context);
            // 每次都重新请求
            NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
            refreshBean.setContext(context);
            setRefreshTime(refreshBean);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            return mTask;
        }

        @Override
        public String parse(String previousResult, Object... objects) {
            mVersionCode = -1;
            // 先按统一的回复格式检查 status
            String message = super.parse(previousResult, objects);
            // A non-null message from the shared status check is an error and is returned as is,
            // leaving the version code at -1.
            if (message != null) {
                return message;
            }
            try {
                JSONObject data = new JSONObject(previousResult).getJSONObject("data");
                // getInt throws when version_code is missing or not a number, which makes the
                // reply a failure; the other fields fall back to "".
                mVersionCode = data.getInt("version_code");
                mVersionName = data.optString("version_name", "");
                mDownloadUrl = data.optString("download_url", "");
                mDes = data.optString("des", "");
            } catch (Exception e) {
                // The exception text becomes the error message, as any non-null result marks a
                // failure.
                return e.toString();
            }
            return null;
        }
    }
}
