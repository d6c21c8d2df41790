/*
 * Describes a share image either as a URL string or as a drawable resource id, and turns it into a
 * local Uri that a send intent can carry.
 */
package com.lf.tools.share;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * 分享的图片：网络图片地址或应用里的图片资源
 */
public class ShareImage {
    private String mUrl;
    private int mResId;
    private String mPackageName;

    public ShareImage(Context context, String url) {
        mUrl = url;
        mPackageName = context.getPackageName();
    }

    public ShareImage(Context context, int resId) {
        mResId = resId;
        mPackageName = context.getPackageName();
    }

    /**
     * @return 可放进分享 Intent 的本地图片地址（资源图片），网络图片返回 null
     */
    public Uri getLocalUri() {
        if (mResId != 0) {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mPackageName + "/" + mResId);
        }
        // Only file: and content: addresses count as local; an http image gives null, so the share
        // goes out as text.
        if (mUrl != null && (mUrl.startsWith("file:") || mUrl.startsWith("content:"))) {
            return Uri.parse(mUrl);
        }
        return null;
    }
}
