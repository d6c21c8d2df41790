/*
 * Single-value holder that GoodsShareLoader creates from each successful reply.
 */
package com.lf.coupon.logic.goods;

/**
 * 商品分享的配置，来自 shopShare.json。
 */
public class ShareConfig {

    /** 分享落地页地址，空则用默认地址 */
    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
