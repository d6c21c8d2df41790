package com.my.ui;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * Base of the main screens.
 */
public class BaseMainActivity extends BaseActivity {

    /**
     * 检查更新的任务: the server's update file, which gives the newest version of the app.
     */
    public static DownloadCheckTask getUpdateDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/AppConfig/update.json";
        return downloadCheckTask;
    }
}
