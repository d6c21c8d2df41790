/*
 * Sends ShareBean content through Android's ACTION_SEND. buildSendIntent fills in the subject, the
 * text and, when a local image Uri exists, the image stream. directShare copies to the clipboard
 * for COPY, sends straight to a channel's app when it is installed, and otherwise falls back to
 * the system chooser; localShare always uses the chooser. Every launch goes through start, which
 * adds FLAG_ACTIVITY_NEW_TASK for contexts that are not an Activity and shows a failure toast
 * instead of throwing. openShareImageActivity only passes title, content and link as extras to the
 * given intent.
 */
package com.lf.tools.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lf.base.R;

import java.util.List;

/**
 * 分享：都通过 Android 的分享 Intent（ACTION_SEND）完成
 */
public class ShareManager {
    /** openShareImageActivity 带给图片分享页的参数 */
    public static final String EXTRA_TITLE = "share_title";
    public static final String EXTRA_CONTENT = "share_content";
    public static final String EXTRA_URL = "share_url";

    private static ShareManager mShareManager;
    private Context mContext;

    /**
     * A singleton created on first use and bound to the application context.
     */
    public static ShareManager getInstance(Context context) {
        if (mShareManager == null) {
            mShareManager = new ShareManager(context.getApplicationContext());
        }
        return mShareManager;
    }

    private ShareManager(Context context) {
        mContext = context;
    }

    /**
     * @return 是否用应用自己的分享面板（各渠道、复制、图片）；否则直接用系统的分享选择
     */
    public boolean isOffical(Context context) {
        // Read from the share_offical boolean resource, so resources decide it rather than code.
        return context.getResources().getBoolean(R.bool.share_offical);
    }

    /**
     * 用系统的分享选择发出
     */
    public void localShare(Context context, ShareBean bean) {
        Intent intent = buildSendIntent(bean, true);
        startChooser(context, intent);
    }

    /**
     * 分享到一个渠道。有接收应用且已安装时直接发给它，否则让用户选择。
     *
     * @param extras 另外放进分享 Intent 的参数，可为 null
     */
    public void directShare(Context context, ShareBean bean, SharePlatform platform, Bundle extras) {
        // COPY puts the share text (title, content and link lines) on the clipboard and stops; no
        // intent is sent.
        if (platform == SharePlatform.COPY) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("label", bean.getShareText()));
            Toast.makeText(context, context.getString(R.string.share_copied), Toast.LENGTH_SHORT).show();
            return;
        }
        // 只发文字的渠道不带图片
        Intent intent = buildSendIntent(bean, platform != SharePlatform.QQ_LOCAL);
        // Extras are added after the intent is built, so they can replace the subject, text or
        // stream values.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Channels without a package resource (COPY and IMAGE) go straight to the chooser.
        if (platform.getPackageId() != 0) {
            String packageName = context.getString(platform.getPackageId());
            intent.setPackage(packageName);
            // resolveActivity tells whether an installed app in that package accepts the send; if
            // one does, it is started directly.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                start(context, intent);
                return;
            }
            // Clearing the package lets the chooser list every app, after a toast saying the
            // channel's app is not installed.
            intent.setPackage(null);
            Toast.makeText(context, context.getString(R.string.share_not_install,
                    context.getString(platform.getNameId())), Toast.LENGTH_SHORT).show();
        }
        startChooser(context, intent);
    }

    /**
     * 打开图片分享页：把分享内容放进 intent 后启动它
     *
     * @param newTask  context 不是 Activity 时为 true
     * @param intent   图片分享页的 Intent
     * @param channels 分享面板上的渠道（图片分享页用系统的分享，不用它们）
     */
    public void openShareImageActivity(Context context, ShareBean bean, boolean newTask, Intent intent, List channels) {
        intent.putExtra(EXTRA_TITLE, bean.getTitle());
        intent.putExtra(EXTRA_CONTENT, bean.getContent());
        intent.putExtra(EXTRA_URL, bean.getUrl());
        if (newTask) {
            // Needed when the caller's context cannot start an activity in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    private Intent buildSendIntent(ShareBean bean, boolean withImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, bean.getShareText());
        // An image is attached only when allowed and when the ShareImage gives a local Uri;
        // otherwise the share is text/plain.
        Uri image = withImage && bean.getImage() != null ? bean.getImage().getLocalUri() : null;
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            // The receiving app needs read permission for a Uri it does not own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    private void startChooser(Context context, Intent intent) {
        start(context, Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from an application or service context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
