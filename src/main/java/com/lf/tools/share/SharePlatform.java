/*
 * Lists the share channels. Each has a name string resource, an ARGB icon colour and the string
 * resource holding the package of the app that receives it, or 0 when there is none. ShareManager
 * treats COPY (clipboard) and QQ_LOCAL (no image) specially; the other channels with a package are
 * sent straight to that app.
 */
package com.lf.tools.share;

import com.lf.base.R;

/**
 * 分享渠道。有接收应用的渠道用 Android 的分享 Intent 直接发给该应用（未安装时让用户选择），
 * COPY 复制到剪贴板，IMAGE 分享图片。接收应用的包名是字符串资源。
 */
public enum SharePlatform {
    /** QQ 好友 */
    QQ(R.string.share_platform_qq, 0xFF12B7F5, R.string.share_package_qq),
    /** QQ 好友，只发文字 */
    QQ_LOCAL(R.string.share_platform_qq, 0xFF12B7F5, R.string.share_package_qq),
    /** QQ 空间 */
    QQ_ZONE(R.string.share_platform_qq_zone, 0xFFFFC800, R.string.share_package_qq_zone),
    /** 微信好友 */
    WEIXIN(R.string.share_platform_weixin, 0xFF3DB83A, R.string.share_package_weixin),
    /** 微信朋友圈 */
    WEIXIN_FRIEND(R.string.share_platform_weixin_friend, 0xFF59B24C, R.string.share_package_weixin),
    /** 微信好友，经复制口令 */
    WX_LOCAL(R.string.share_platform_weixin, 0xFF3DB83A, R.string.share_package_weixin),
    /** 复制链接 */
    COPY(R.string.share_platform_copy, 0xFF8C8C8C, 0),
    /** 图片分享 */
    IMAGE(R.string.share_platform_image, 0xFFFF8A00, 0);

    /**
     * Name string resource shown under the icon in ShareGridView.
     */
    private final int mNameId;
    private final int mColor;
    /**
     * Package string resource; 0 makes ShareManager skip targeting an app and go to the chooser.
     */
    private final int mPackageId;

    SharePlatform(int nameId, int color, int packageId) {
        mNameId = nameId;
        mColor = color;
        mPackageId = packageId;
    }

    /** 显示的名字（字符串资源） */
    public int getNameId() {
        return mNameId;
    }

    /** 图标的颜色 */
    public int getColor() {
        return mColor;
    }

    /** 接收分享的应用的包名（字符串资源），没有时为 0 */
    public int getPackageId() {
        return mPackageId;
    }
}
