/*
 * Builds the request descriptions for the app server's goods, coupon, sharing and statistics
 * endpoints. Each factory creates a new DownloadCheckTask, marks it simple and sets its URL to
 * LocalConsts.HOST plus a fixed path. Every factory except the classification one also adds
 * codeVersion "1", the appKey read from App resources, and then the universal params from
 * LoadUtils. Because every call returns a new task, a caller such as a paged loader can add its
 * own params without affecting other requests.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * 主页商品相关的接口
 */
public class GoodsTaskUrl {

    /** 分类信息接口 */
    public static DownloadCheckTask getClassificationTask() {
    	// Needs no Context because it carries no query parameters, only the URL.
    	DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/AppConfig/classes.json";
        return downloadCheckTask;
}
    /**获取分享的商品列表*/
    public static DownloadCheckTask getGoodsTask(Context context) {

        // Same shape as the other context-taking factories; only the path differs, and unlike
        // getNewGoodsTask it sends neither has_coupon nor adzone_id.
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/getShopList.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        // The shared parameters are added after the endpoint's own ones.
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
    /**获取商品列表*/
    public static DownloadCheckTask getNewGoodsTask(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/search.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        // Sent on every search request, so both paged loaders that use this task send it.
        downloadCheckTask.addParams("has_coupon", "true");
        // adzone_id 取 ali_pid 中最后一个 "_" 之后的部分
        String ali = App.string("ali_pid");
        // For an ali_pid of "mm_1_2_3", split gives ["mm","1","2","3"] and adzone_id is "3". A
        // value with no underscore is sent whole, and split drops trailing empty parts, so "a_b_"
        // yields "b".
        String[] split = ali.split("_");
        String adzone_id = split[split.length - 1];
        downloadCheckTask.addParams("adzone_id",adzone_id);
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }

    /**获取淘宝客的商品列表*/
    public static DownloadCheckTask getRecommendTaoBaoKeTask(Context context) {

        // Same parameters as getGoodsTask; only the path differs.
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/getShopListByTbk.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }

    /**判断优惠券有效期*/
    public static DownloadCheckTask getCouponPeriodTask(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/shopCouponInvalid.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
    /**优惠券相关操作接口*/
    public static DownloadCheckTask getCouponActionTask(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        // This is the only endpoint here under /statistics rather than /taobao, and it gets the
        // same common parameters as the others.
        downloadCheckTask.mUrl = LocalConsts.HOST+"/statistics/taobaoUserActionStatistic.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
    /**获取首页接口（电器，时尚...）*/
    public static DownloadCheckTask getHomeClassificationTask(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/shopHomePage.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
    /**淘宝客用户绑定接口*/
    public static DownloadCheckTask getGoodsTradeTask(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/shopRebateUserBind.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
    /**根据Id得到商品优惠券*/
    public static DownloadCheckTask getCouponById(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        // Only the common parameters are set here; no goods id is added inside this factory.
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/getShopByGoodsId.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
    /**分享奖励*/
    public static DownloadCheckTask getShareRewardTask(Context context) {

        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST+"/taobao/shopShare.json";
        downloadCheckTask.addParams("codeVersion", "1");
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(context, downloadCheckTask);
        return downloadCheckTask;
    }
}
