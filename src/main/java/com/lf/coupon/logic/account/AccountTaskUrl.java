/*
 * Builds the download tasks for the account endpoints. Each factory makes a new DownloadCheckTask
 * for one path under LocalConsts.HOST, marks it simple, adds codeVersion 1 and the app key, and
 * then adds the universal parameters from LoadUtils. Callers add their request-specific parameters
 * afterwards, and loaders such as BindInviteCodeLoader return one of these tasks from
 * initDownloadTask.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * 账号相关的接口
 */
public class AccountTaskUrl {

    /**
     * 登录接口。调用者再用 addPostParams 放入 user_id（本地保存的账号）或 taobao_id（淘宝授权后首次登录），
     * 后台按 user_id 找回账号，按 taobao_id 找回或新建账号，返回完整的用户资料。
     */
    public static DownloadCheckTask getAccountTask(Context context) {
        // A new task is made on every call, so parameters added by one caller do not carry over to
        // the next.
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/account/login.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }

    /** 上传用户资料（昵称、头像） */
    public static DownloadCheckTask getUploadUserInfoTask(Context context) {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/account/uploadUserInfo.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }

    /** 绑定邀请码 */
    public static DownloadCheckTask getBindInviteCodeTask(Context context) {
        // Set up the same way as the login task with only the path changed, so any change to the
        // shared parameters has to be made in all four factories.
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/account/bindInviteCode.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }

    /** 同步某个时间之后的活动消息 */
    public static DownloadCheckTask getActivityMsgTask(Context context) {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/account/activityMsg.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
}
