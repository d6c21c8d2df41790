/*
 * Hosts shopping pages in an embedded WebView opened through the AlibcTrade SDK, and picks the
 * page from launch parameters that getData reads from a goods JSON extra, plain extras, or a
 * JSON-bearing data URI. onCreate builds the views, registers one BroadcastReceiver for several
 * loaders, then opens a detail page, a coupon link, the order list or a plain URL. Share taps
 * start short-URL and command-token loaders; their results come back through the receiver and are
 * kept in mShortUrl and mTaoKouLing for later share text. MyWebViewClient counts navigations,
 * detects the first promotion redirect, injects scripts and a coupon banner, and shows a rebate
 * button on order-detail pages. onDestroy detaches the JavaScript bridge, destroys the WebView and
 * unregisters the receiver.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.lf.activity.view.tools.ObscrollWebView;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.JavaScriptObject;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.CheckCouponPeriodLoader;
import com.lf.coupon.logic.goods.GoodsShareLoader;
import com.lf.coupon.logic.goods.GoodsTradeLoader;
import com.lf.coupon.logic.goods.ServerStatisticConsts;
import com.lf.coupon.logic.goods.ServerStatisticLoader;
import com.lf.coupon.logic.goods.ShareConfig;
import com.lf.coupon.logic.goods.share.ShortUrlLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every page in this screen is opened with AlibcTrade.show using the same WebView,
 * MyWebViewClient, mWebChromeClient, exParams and mAlibcTradeCallback, so the members below handle
 * navigation, injection and payment results for all of them.
 */
public class AliSdkWebViewProxyActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the anonymous listeners, clients and the receiver use it
     * as their Context and for findViewById.
     */
    private Activity mContext;
    private ObscrollWebView mWebView;
    private LinearLayout mContentLinearLayout;
    private ProgressBar mProgressBar;
    private View mTitleCouponPriceLayout;
    /**
     * Extra parameters passed to every AlibcTrade.show call in this class; initParams fills them
     * before the first show call in onCreate.
     */
    private HashMap<String, String> exParams = new HashMap<String, String>();
    /**
     * Counts calls to shouldOverrideUrlLoading; refreshView reveals the close button once the
     * count passes 1, that is, from the second intercepted navigation on.
     */
    private int openUrlCount;
    /**
     * Latches to true on the first qualifying promotion redirect seen in shouldOverrideUrlLoading
     * and is never reset, so the receive toast and event fire at most once per activity instance.
     */
    private boolean isReceiveBefore = false;
    private JavaScriptObject mJsObject;
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();
    /**
     * Replaced with the ali_pid string resource at the start of onCreate, before any
     * AlibcTaokeParams is built with it.
     */
    private String PID = "YOUR_ALI_PID";
    /**
     * Command token from TaoKouLingLoader, set by the receiver only when the broadcast matches
     * this goods' promote_links; getShareText leaves the token block out while it is null or
     * empty.
     */
    private String mTaoKouLing;
    /**
     * Short share link from ShortUrlLoader, set by the receiver; while null, getShareText and the
     * popup's click handler fall back to the long URL from configShareUrl.
     */
    private String mShortUrl;
    /**
     * Dialog id handed to DialogManager both when showing and when cancelling the copy-command
     * dialog, so the two calls must use this same value.
     */
    private String mDialog_CopyCommand = "Dialog_CopyCommand";
    /**
     * Coupon validity dates reformatted as yyyy.MM.dd by initParams; they stay null when either
     * start_time or end_time is missing, and are placed into the injected banner as start-end.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Guards the banner injection so it runs once per arming; showReceiveCouponView clears it,
     * while onBackPressed (before the coupon is received) and market pages in onPageFinished set
     * it again.
     */
    private boolean mNeedAddCoupon = true;
    /**
     * 60 dp converted to pixels, assigned in initView only in coupon mode (cut_money present);
     * otherwise it stays 0.
     */
    private float mCouponLayoutHeight = 0;
    /**
     * Built lazily on the first showSharePopWindow call and then reused, so its share bean and
     * title keep the values read when it was first built.
     */
    private PopupWindow mSharePop;


    /**
     * Attached to the WebView only in coupon mode; the callback body is empty, so scrolling
     * changes nothing here.
     */
    ObscrollWebView.ObScrollListener mObScrollListener = new ObscrollWebView.ObScrollListener() {
        @Override
        public void scrollChange(int l, int t, int oldl, int oldt) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: PID must be loaded before any AlibcTaokeParams is built, and
        // initView must run before initParams because initParams writes into views and into
        // mTitleCouponPriceLayout that initView looks up.
        super.onCreate(savedInstanceState);
        this.mContext = this;
        PID = getString(R.string.ali_pid);
        initView();
        initParams();

        // The share-config action is always registered; the page-source action is added only in
        // coupon mode, because only then does initView create the JavaScriptObject with its
        // single-argument constructor.
        IntentFilter intentFilter = new IntentFilter(GoodsShareLoader.getInstance(this).getAction());
        if (getData("cut_money") != null)
            intentFilter.addAction("COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE");
        intentFilter.addAction("BROADCAST_RECEIVE_COUPON");
        intentFilter.addAction(ServerStatisticLoader.getInstance(this).getAction());
        intentFilter.addAction(ShortUrlLoader.getInstance(this).getAction());
        intentFilter.addAction(TaoKouLingLoader.getInstance(this).getAction());
        intentFilter.addAction(ApplyRebateLoader.getInstance(this).getAction());
        // Registered here and unregistered in onDestroy; all actions are handled by the one
        // mBroadcastReceiver.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // need_share "0" means share is wanted: with a cached non-empty share URL the icon appears
        // at once, otherwise the config is loaded and the receiver shows the icon when the
        // loader's broadcast arrives.
        if ("0".equals(getData("need_share"))) {
            if (GoodsShareLoader.getInstance(this).getShareConfig() == null) {
                GoodsShareLoader.getInstance(this).loadResource();
            } else {
                String shareUrl = GoodsShareLoader.getInstance(this).getShareConfig().getShareUrl();
                if (shareUrl != null && !shareUrl.equals("")) {
                    findViewById(R.id.activity_taobaohtml_share).setVisibility(View.VISIBLE);
                } else {
                    GoodsShareLoader.getInstance(this).loadResource();
                }
            }
        }
        // The coupon-price title block starts visible; only the plain-URL branch below hides it,
        // and initParams may have set its text already.
        mTitleCouponPriceLayout.setVisibility(View.VISIBLE);
        // getData turns a JSON true istk into "0", so this branch opens the SDK detail page for
        // goods_id; every other case forces H5 and opens a link page.
        if ("0".equals(getData("istk"))) {
            AlibcBasePage alibcBasePage = new AlibcDetailPage(getData("goods_id"));
            AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
            AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                    alibcBasePage,
                    alibcShowParams, alibcTaokeParams, exParams, mAlibcTradeCallback);
        } else {
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
            AlibcTradeSDK.setForceH5(true);
            AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
            // Coupon mode opens goods_link; without cut_money the plain branch opens the url
            // launch value instead.
            if (getData("cut_money") != null) {
                AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                        new AlibcPage(getData("goods_link")),
                        alibcShowParams, alibcTaokeParams, exParams, mAlibcTradeCallback);
                // The view action is uploaded only when the launch came from "main"; the same
                // check gates the cart and buy uploads elsewhere in this class.
                if ("main".equals(getData("from_where"))) {
                    UserAction actionBean = UploadManager.getInstance(this)
                            .createUserAction(this, getData("goods_id"), "view", "");
                    UploadManager.getInstance(this).upload(this, actionBean);
                }
            } else {
                mTitleCouponPriceLayout.setVisibility(View.GONE);
                String openUrl = getData("url");
                // The comparison is exact, so a variant of this order-list URL (another scheme or
                // extra query) falls through to the generic AlibcPage below.
                if (openUrl != null && openUrl.equals("http://h5.m.taobao.com/mlapp/olist.html")) {
                    // Shows the SDK's own orders page instead of loading the raw URL; the
                    // constructor arguments are passed as they stand.
                    AlibcBasePage alibcBasePage = new AlibcMyOrdersPage(0, true);
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            alibcBasePage,
                            alibcShowParams, alibcTaokeParams, exParams, mAlibcTradeCallback);
                } else {
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("url")),
                            alibcShowParams, alibcTaokeParams, exParams, mAlibcTradeCallback);
                }
            }
        }
        // When a share reward is given, the amount is shown with two decimals, for example "3.5"
        // becomes "¥3.50", and tapping it opens sharing like the share icon; a non-numeric value
        // makes parseDouble throw here.
        if (getData("share_money") != null) {
            TextView shareRebate = (TextView) findViewById(R.id.tv_share_rebate);
            NumberFormat numberFormat = new DecimalFormat("0.00");
            shareRebate.setText("¥" + numberFormat.format(Double.parseDouble(getData("share_money"))));
            shareRebate.setOnClickListener(mOnClickListener);
            ImageView shareView = (ImageView) findViewById(R.id.activity_taobaohtml_share);
            // Restyles the share icon and shows the divider and background of the reward area, so
            // the icon and amount appear as one block.
            shareView.setImageResource(R.drawable.image_share_light);
            shareView.setPadding(10, 10, 10, 10);
            View view = findViewById(App.id("layout_share_rebate"));
            findViewById(App.id("image_share_line")).setVisibility(View.VISIBLE);
            view.setBackground(App.drawable("activity_taobaohtml_couponprice_bg"));
        }
        // This runs last, so need_share "-1" hides the share icon even after the share_money block
        // above styled it.
        if ("-1".equals(getData("need_share"))) {
            findViewById(App.id("activity_taobaohtml_share")).setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // The WebView is created in code rather than in the layout and added to the content
        // container with MATCH_PARENT in both directions.
        setContentView(R.layout.activity_taobaohtml);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes the extra start inset the Toolbar adds next to a navigation icon.
        toolbar.setContentInsetStartWithNavigation(0);
        mWebView = new ObscrollWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.activity_taobaohtml_content);
        mContentLinearLayout.addView(mWebView, params);

        // JavaScript and DOM storage must stay on: onPageFinished and the banner methods run
        // scripts through loadUrl, and those scripts call back into the bridge.
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Outside coupon mode the bridge is built with the two-argument constructor and false; in
        // coupon mode the one-argument form is used.
        if (getData("cut_money") == null)
            mJsObject = new JavaScriptObject(this, false);
        else
            mJsObject = new JavaScriptObject(this);
        // The name "myObject" must match the calls in the injected scripts (showHtmlSource,
        // receiveCoupon) and the name removed in onDestroy.
        mWebView.addJavascriptInterface(mJsObject, "myObject");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Title priority: the raw "title" extra first, then getData("title") (which can come from
        // goods JSON or a data URI), then the default string resource.
        if (getIntent().getStringExtra("title") != null)
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getIntent().getStringExtra("title"));
        else if (getData("title") != null)
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getData("title"));
        else
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getString(R.string.layout_taobaohtml_title));
        View finish = findViewById(R.id.strategy_activity_close);
        // Hidden at start; refreshView makes it visible from the second intercepted navigation,
        // when WebView back history gives more than one step.
        finish.setVisibility(View.GONE);
        finish.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) this.findViewById(R.id.web_progressbar);
        // Kept in a field because onCreate, the click listener (which compares by reference), the
        // receiver and the show/hide helpers all toggle this block.
        mTitleCouponPriceLayout = findViewById(R.id.layout_taobaohtml_coupon_title_money_layout);
        mTitleCouponPriceLayout.setOnClickListener(mOnClickListener);
        findViewById(R.id.activity_taobaohtml_share).setOnClickListener(mOnClickListener);

        // Coupon mode only: records a 60 dp height and attaches the scroll listener.
        if (getData("cut_money") != null) {
            mCouponLayoutHeight = UnitConvert.DpToPx(this, 60);
            mWebView.setObScrollListener(mObScrollListener);
        }
        // The rebate button starts wired but is only made visible by onPageFinished on an
        // order-detail page.
        findViewById(R.id.activity_taobaohtml_get_rebate).setOnClickListener(mOnClickListener);
    }

    private void initParams() {
        // Two fixed key/value pairs that accompany every AlibcTrade.show call through exParams.
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");
        // cut_money takes precedence over tkRate: with a coupon the title block shows the
        // receive-coupon label and coupon amount, otherwise a tkRate shows the rebate label and
        // amount; each amount gets the 元 suffix.
        if (getData("cut_money") != null) {
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_des)).setText(getResources().getString(R.string.layout_taobaohtml_coupon_money_receivecoupon));
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_money)).setText(getData("cut_money") + "元");
        } else if (getData("tkRate") != null) {
            // Makes the title block visible; onCreate sets it visible again anyway, and the
            // plain-URL branch hides it later.
            showRightCornerLayout();
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_des)).setText(getResources().getString(R.string.layout_taobaohtml_coupon_money_rebate));
            ((TextView) findViewById(R.id.layout_taobaohtml_coupon_title_money)).setText(getData("tkRate") + "元");
        }

        // The source pattern has the time directly after the day and ends in a literal ".0", so
        // input must look like yyyy-MM-dd followed at once by HH:mm:ss.0; the output keeps only
        // yyyy.MM.dd.
        if (getData("start_time") != null && getData("end_time") != null) {
            SimpleDateFormat originalsdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.0");
            SimpleDateFormat changesdf = new SimpleDateFormat("yyyy.MM.dd");
            Date startDate = null, endDate = null;
            try {
                startDate = originalsdf.parse(getData("start_time"));
                endDate = originalsdf.parse(getData("end_time"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mStartTime = changesdf.format(startDate);
            mEndTime = changesdf.format(endDate);
        }

    }

    /**
     * Single lookup for launch parameters, re-parsing its source on every call. Without a data URI
     * it reads the "goods" JSON extra, else "taoke_goods", else a plain string extra named param.
     * A missing JSON key throws JSONException, which is caught so null is returned.
     */
    private String getData(String param) {
        if (getIntent().getData() == null) {
            try {
                String goods = getIntent().getStringExtra("goods");
                String taoke_goods = getIntent().getStringExtra("taoke_goods");
                String jsonString = "";
                // The first non-empty extra wins, so "goods" shadows "taoke_goods" when both are
                // present.
                if (goods != null && goods.length() > 0)
                    jsonString = goods;
                else if (taoke_goods != null && taoke_goods.length() > 0)
                    jsonString = taoke_goods;
                else
                    return getIntent().getStringExtra(param);
                JSONObject jsonObject = new JSONObject(jsonString);
                // istk gets a default: when the key is absent this returns "1", the same value a
                // JSON false gives.
                if (param.equals("istk")) {
                    if (!jsonObject.has("istk"))
                        return "1";
                    return jsonObject.getBoolean("istk") ? "0" : "1";
                }
                // Numbers are returned as their decimal text: an Integer 12 gives "12", a Double
                // 5.0 gives "5.0".
                Object value = jsonObject.get(param);
                if (value instanceof Integer)
                    return "" + ((Integer) value).intValue();
                else if (value instanceof Long)
                    return "" + ((Long) value).longValue();
                else if (value instanceof Double)
                    return "" + ((Double) value).doubleValue();
                else if (value instanceof Boolean) {
                    // Booleans follow the same mapping as istk: true gives "0" and false gives
                    // "1", so callers test for "0".
                    return ((Boolean) value).booleanValue() ? "0" : "1";
                }
                return (String) value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = getIntent().getData();
            try {
                JSONObject paramsJSON = (JSONObject) new JSONObject(uri.toString().replace(uri.getScheme() + "://", ""))
                        .get("data");
                return paramsJSON.getString(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards every activity result to the auth library's CallbackContext without calling
        // super.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // WebView history is used first. In coupon mode, before the coupon is received, going back
        // re-arms the banner so onPageFinished can inject it again on the previous page.
        if (mWebView.canGoBack()) {
            if (getData("cut_money") != null && !isReceiveBefore)
                mNeedAddCoupon = true;
            mWebView.goBack();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Builds the share message. The short URL is used once the receiver has stored it; until then
     * the long, percent-escaped URL from configShareUrl is used, so text built early carries the
     * long link.
     */
    public String getShareText() {
        String shareUrl;
        if (mShortUrl == null)
            shareUrl = configShareUrl();
        else
            shareUrl = mShortUrl;
        String shareText;
        if (getData("cut_money") != null) {
            // This pattern drops trailing zeros and the decimal point: "19.90" formats as "19.9"
            // and "20.0" as "20"; a missing coupons_money makes parseDouble throw.
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
            shareText = getData("goods_name") +
                    "\n【优惠券】" + getData("cut_money") +
                    "元\n【券后价】" +
                    decimalFormat.format(Double.parseDouble(getData("coupons_money"))) +
                    "元\n【下单链接 】" + shareUrl;
            // The command-token block is added only after TaoKouLingLoader has answered for this
            // goods; text built before that has no token.
            if (mTaoKouLing != null && mTaoKouLing.length() > 0) {
                // The config value may list several comma-separated names, and only the first is
                // used; without config the single default is used.
                String[] name = Config.getConfig().getString("tkl_app_mark", "【手机淘宝】").split(",");
                // The token is followed by a non-breaking space (U+00A0) rather than an ordinary
                // space.
                shareText += "\n-----------------------------\n 复制这条信息，" + mTaoKouLing + "\u00A0，打开" + name[0] + "即可查看";
            }
        } else if (getData("tkRate") != null) {
            // Rebate-only goods show the final price with the same zero-trimming pattern, e.g.
            // "9.80" as "9.8".
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
            shareText = getData("goods_name") +
                    "\n【商品价格】" +
                    decimalFormat.format(Double.parseDouble(getData("zk_final_price"))) +
                    "元\n【下单链接 】 " + shareUrl;
        } else {
            shareText = getData("goods_name") +
                    "\n【下单链接 】 " + shareUrl;
        }
        return shareText;
    }


    private void showSharePopWindow() {
        // The popup and its content are built only once; later calls reuse them and only toggle
        // visibility.
        if (mSharePop == null) {
            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            // The display width in pixels becomes the popup width further down, so the popup spans
            // the screen.
            windowManager.getDefaultDisplay().getMetrics(dm);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View shareContent = inflater.inflate(R.layout.layout_coupondetail_share, null);
            TextView benefitMoneyText = (TextView) shareContent.findViewById(R.id.layout_coupondetail_share_benefitdes);
            benefitMoneyText.getPaint().setAntiAlias(true);
            benefitMoneyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            benefitMoneyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Shows the raw share_money text, unlike onCreate which formats it to two decimals.
            benefitMoneyText.setText(getData("share_money"));
            final ShareGridView shareGrid = (ShareGridView) shareContent.findViewById(App.id("share_grid"));
            // The channels appear in this order: the two QQ entries, the two WX entries, copy,
            // then image.
            final List list = new ArrayList();
            list.add(SharePlatform.QQ_LOCAL);
            list.add(SharePlatform.QQ_ZONE);
            list.add(SharePlatform.WX_LOCAL);
            list.add(SharePlatform.WEIXIN_FRIEND);
            list.add(SharePlatform.COPY);
            list.add(SharePlatform.IMAGE);
            shareGrid.setShareChannel(list);
            final ShareBean bean = new ShareBean();
            // The bean's image, content and title are filled here once; its URL is set again on
            // every click in shouldOverrideClick.
            bean.setImage(new ShareImage(mContext, getData("goods_image")));
            try {
                bean.setContent(URLDecoder.decode(getData("goods_name"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // istk "0" (a tk goods) gets the taoke title; every other case puts cut_money into the
            // title, which reads "null" when there is no coupon.
            if ("0".equals(getData("istk"))) {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_taoke));
            } else {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_des) + "(" + getData("cut_money") + ")元");
            }
            shareGrid.setShareBean(bean);
            // Returning true means this handler dealt with the channel itself; returning false
            // leaves the click to the grid's own handling with the updated bean.
            shareGrid.setOverrideClick(new ShareGridView.OverrideClick() {
                @Override
                public boolean shouldOverrideClick(Object tag) {
                    // The URL is resolved at click time so that a short URL that arrived after the
                    // popup was built is still used.
                    String shareUrl;
                    if (mShortUrl == null)
                        shareUrl = configShareUrl();
                    else
                        shareUrl = mShortUrl;
                    bean.setUrl(shareUrl);
                    // The image channel opens CouponImageShareActivity; the extras depend on mode:
                    // coupon type "1" with coupon figures, or type "0" with the tkRate rebate and
                    // final price.
                    if (tag == SharePlatform.IMAGE) {
                        Intent intent = new Intent(mContext, CouponImageShareActivity.class);
                        if (getData("cut_money") != null) {
                            intent.putExtra("coupon_type", "1");
                            intent.putExtra("shop_type", getData("shop_type"));
                            intent.putExtra("coupons_money", getData("coupons_money"));
                            intent.putExtra("cut_money", getData("cut_money"));
                            intent.putExtra("rebate_money", getData("rebate_money"));
                            intent.putExtra("coupons_denomination", getData("coupons_denomination"));
                        } else if (getData("tkRate") != null) {
                            intent.putExtra("coupon_type", "0");
                            intent.putExtra("rebate_money", getData("tkRate"));
                            intent.putExtra("coupons_money", getData("zk_final_price"));
                        }
                        intent.putExtra("goods_image", getData("goods_image"));
                        intent.putExtra("goods_name", getData("goods_name"));
                        ShareManager.getInstance(mContext).openShareImageActivity(mContext, bean, false, intent, list);
                        mSharePop.dismiss();
                        return true;
                    } else if (tag == SharePlatform.COPY) {
                        // Copy builds the full share text, saves it in the "coupon_clipboard"
                        // preferences under "clipboard", puts it on the system clipboard and
                        // confirms with a toast.
                        String s = getShareText();
                        bean.setContent(s);

                        // 持久化剪切板内容
                        SharedPreferences sp = mContext.getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("clipboard", s);
                        editor.apply();

                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", s);
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(mContext, App.string("share_copy_copyed"), Toast.LENGTH_SHORT).show();
                        mSharePop.dismiss();
                        return true;
                    } else if (tag == SharePlatform.WX_LOCAL) {
                        // The copy-command dialog appears only when the package checked by
                        // ApkUtil.isInstall is present; otherwise a not-installed toast is shown.
                        if (ApkUtil.isInstall(mContext, "com.tencent.mm"))
                            showCopyCommandDialog();
                        else
                            Toast.makeText(mContext, getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                        mSharePop.dismiss();
                        return true;
                    } else if (tag == SharePlatform.QQ_LOCAL) {
                        // For QQ_LOCAL the bean becomes text only: the full share text goes in,
                        // the image is removed and the URL emptied, and the method then returns
                        // false so the grid performs the share.
                        String s = getShareText();
                        bean.setContent(s);
                        bean.setImage(null);
                        bean.setUrl("");
                    }
                    // Every channel not handled above dismisses the popup and is passed back to
                    // the grid.
                    if (mSharePop != null && mSharePop.isShowing())
                        mSharePop.dismiss();
                    return false;

                }
            });
            shareContent.findViewById(R.id.layout_coupondetail_share_ruledetail).setOnClickListener(mOnClickListener);
            shareContent.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(mOnClickListener);

            // A non-null background is set because on older platform versions a PopupWindow needs
            // one to close on outside touches and the back key.
            mSharePop = new PopupWindow(shareContent, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            // The dismiss listener calls recoverSharePopWindow, which undoes the dimming set
            // below.
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        // A call while the popup is hidden dims the window to alpha 0.7 and shows it at the
        // bottom; a call while it is showing dismisses it, so the method toggles.
        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            windowLp.alpha = 0.7f;
            getWindow().setAttributes(windowLp);
            View decorView = mContext.getWindow().getDecorView();
            mSharePop.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }

    /**
     * The dialog shows the URL-decoded share text, so percent escapes in the long link such as %26
     * and %3F read as & and ?; if decoding fails the content entry is left out.
     */
    public void showCopyCommandDialog() {
        View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_copy_command, null);
        HashMap<Integer, String> idAndContents = new HashMap<Integer, String>();
        try {
            idAndContents.put(R.id.dialog_copy_command_content, URLDecoder.decode(getShareText(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        idAndContents.put(R.id.dialog_copy_command_firstbtn, getString(R.string.dialog_copy_command_firstbtn));
        idAndContents.put(R.id.dialog_copy_command_secondbtn, getString(R.string.dialog_copy_command_secondbtn));
        DialogManager.getDialogManager().onShow(this, xmlLayout, idAndContents, mDialog_CopyCommand, mDialogClickListener);
    }

    /**
     * Views are told apart by id, except the title block, which is compared by reference with
     * mTitleCouponPriceLayout.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.strategy_activity_close) {
                mContext.finish();
            } else if (v == mTitleCouponPriceLayout) {
                // With a promotion link, the title block loads that link in the same WebView,
                // hides itself and records a cart action and event; without one it opens the
                // rebate help page in WebActivity.
                if (getData("promote_links") != null) {
                    hideRightCornerLayout();
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
                    AlibcTradeSDK.setForceH5(true);
                    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("promote_links")),
                            alibcShowParams, alibcTaokeParams, exParams, mAlibcTradeCallback);
                    if ("main".equals(getData("from_where"))) {
                        UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this)
                                .createUserAction(AliSdkWebViewProxyActivity.this, getData("goods_id"), "cart", "");
                        UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this, actionBean);
                    }
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this, getString(R.string.statistics_click_receive_coupon), getData("from_where"));
                } else {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("showUri", getString(R.string.applyrebate_help));
                    mContext.startActivity(intent);
                }
            } else if (v.getId() == R.id.activity_taobaohtml_share ||
                    v.getId() == R.id.tv_share_rebate) {
                // For official builds the short-URL and command-token requests start and the popup
                // opens at once; their results arrive later through the receiver, so a share made
                // right away uses the long URL and has no token.
                if (ShareManager.getInstance(mContext).isOffical(mContext)) {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("long_link", configShareUrl());
                    ShortUrlLoader.getInstance(mContext).loadWithParams(paramsMap);

                    // The token request needs a non-empty promotion link; the goods name is
                    // URL-encoded for it.
                    if (getData("promote_links") != null && getData("promote_links").length() > 0) {
                        try {
                            HashMap<String, String> tklMap = new HashMap<String, String>();
                            tklMap.put("text", URLEncoder.encode(getData("goods_name"), "utf-8"));
                            tklMap.put("url", getData("promote_links"));
                            tklMap.put("goods_id", getData("goods_id"));
                            tklMap.put("logo", getData("goods_image"));
                            tklMap.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
                            tklMap.put("from_where", getData("from_where"));
                            // Any exception while building this request only skips the token
                            // request; the popup still opens below.
                            TaoKouLingLoader.getInstance(mContext).loadWithParams(tklMap);
                        } catch (Exception e) {
                        }
                    }
                    showSharePopWindow();
                } else {
                    // Other builds share at once through ShareManager.localShare with the long URL
                    // and no popup.
                    ShareBean bean = new ShareBean();
                    bean.setUrl(configShareUrl());
                    bean.setImage(new ShareImage(mContext, getData("goods_image")));
                    try {
                        bean.setContent(URLDecoder.decode(getData("goods_name"), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if ("0".equals(getData("istk"))) {
                        bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_taoke));
                    } else {
                        bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_des) + "(" + getData("cut_money") + ")元");
                    }
                    ShareManager.getInstance(mContext).localShare(mContext, bean);
                }
            } else if (R.id.layout_coupondetail_share_ruledetail == v.getId()) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "");
                String url = getString(R.string.share_instruction);
                intent.putExtra("showUri", url);
                mContext.startActivity(intent);
            } else if (App.id("activity_taobaohtml_get_rebate") == v.getId()) {
                // The order number is the bizOrderId query value of the page currently shown;
                // onPageFinished shows this button only on order-detail pages that carry
                // bizOrderId.
                Uri uri = Uri.parse(mWebView.getUrl());
                String order_num = uri.getQueryParameter("bizOrderId");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
                map.put("taobao_id", CouponAccountManager.getInstance(mContext).getCouponUser().getTaobao_id());
                map.put("order_num", order_num);
                // The wait dialog stays up until the receiver gets the ApplyRebateLoader broadcast
                // and cancels it.
                WaitDialog.show(mContext, getString(R.string.activity_applywait), true);
                ApplyRebateLoader.getInstance(mContext).loadResource(null, map);
            } else if (App.id("layout_coupondetail_share_cancel") == v.getId()) {
                if (mSharePop != null && mSharePop.isShowing()) {
                    mSharePop.dismiss();
                }
            }
        }

        // Shares straight to the given platform with the long URL and the same title rules as the
        // popup, then records a share event.
        private void shareCoupon(SharePlatform spf) {
            final ShareBean bean = new ShareBean();
            bean.setUrl(configShareUrl());
            bean.setImage(new ShareImage(mContext, getData("goods_image")));
            try {
                bean.setContent(URLDecoder.decode(getData("goods_name"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if ("0".equals(getData("istk"))) {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_taoke));
            } else {
                bean.setTitle(mContext.getString(R.string.layout_coupondetail_share_des) + "(" + getData("cut_money") + ")元");
            }
            ShareManager.getInstance(mContext).directShare(mContext, bean, spf, null);
            DataCollect.getInstance(mContext).addEvent(mContext, getString(R.string.statistics_sharecoupon));
        }

    };
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View v, String dialogID) {
            // The first button only closes the dialog; the second copies the share text and opens
            // the other app.
            if (v.getId() == R.id.dialog_copy_command_firstbtn) {
                DialogManager.getDialogManager().onCancel(mContext, mDialog_CopyCommand);
            } else if (v.getId() == R.id.dialog_copy_command_secondbtn) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = null;

                // The decoded text also goes into the "coupon_clipboard" preferences, under the
                // separate key "clipboard_wx".
                String shareWxContent = "";
                try {
                    shareWxContent = URLDecoder.decode(getShareText(), "utf-8");
                    clipData = ClipData.newPlainText("label", shareWxContent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cm.setPrimaryClip(clipData);

                SharedPreferences sp = mContext.getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("clipboard_wx", shareWxContent);
                editor.apply();

                // Launches that app's launcher activity by explicit component; NEW_TASK starts it
                // in its own task.
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                mContext.startActivity(intent);
                // The dialog is closed only after the other app has been started.
                DialogManager.getDialogManager().onCancel(mContext, mDialog_CopyCommand);
            }
        }
    };
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores full window opacity however the popup is dismissed: by a channel, the
            // cancel button, or an outside touch.
            recoverSharePopWindow();
        }
    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress above 98 counts as finished: 99 and 100 hide the bar, while 98 still shows
            // it at 98.
            if (newProgress > 98) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE); // 显示
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * One branch per registered action; any exception inside is caught and ignored, so a failed
     * branch just ends handling for that broadcast.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (GoodsShareLoader.getInstance(mContext).getAction().equals(intent.getAction())) {
                    // The share icon appears once the share config has loaded, without checking
                    // whether the loaded URL is empty.
                    mContext.findViewById(R.id.activity_taobaohtml_share).setVisibility(View.VISIBLE);
                } else if ("COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE".equals(intent.getAction())) {
                    // Page-source broadcasts (registered only in coupon mode) are scanned for
                    // either of two fixed phrases; a match asks CheckCouponPeriodLoader to check
                    // this goods' coupon, sending goods id and link as parameters and the name as
                    // post data.
                    String htmlsource = intent.getStringExtra("COM.LF.MM.CONTROL.TASK.TOOL_BROADCAST_HTML_SOURCE");
                    if (htmlsource.contains("优惠券已发完") || htmlsource.contains("宝贝找不到了")) {
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("goods_id", getData("goods_id"));
                        paramsMap.put("coupons_link", getData("promote_links"));
                        HashMap<String, String> postMap = new HashMap<String, String>();
                        postMap.put("goods_name", getData("goods_name"));
                        CheckCouponPeriodLoader.getInstance(mContext).loadWithParams(paramsMap, postMap);
                    }
                } else if (ServerStatisticLoader.getInstance(mContext).getAction().equals(intent.getAction())) {
                    // 统计结果无需处理
                } else if ("BROADCAST_RECEIVE_COUPON".equals(intent.getAction())) {
                    // Does the same as tapping the title block with a promotion link: hides the
                    // block, opens promote_links, uploads a cart action and records the event.
                    hideRightCornerLayout();
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
                    AlibcTradeSDK.setForceH5(true);
                    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
                    AlibcTrade.show(mContext, mWebView, mMyWebViewClient, mWebChromeClient,
                            new AlibcPage(getData("promote_links")),
                            alibcShowParams, alibcTaokeParams, exParams, mAlibcTradeCallback);
                    if ("main".equals(getData("from_where"))) {
                        UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this)
                                .createUserAction(AliSdkWebViewProxyActivity.this, getData("goods_id"), "cart", "");
                        UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this, actionBean);
                    }
                    DataCollect.getInstance(mContext).addEvent(AliSdkWebViewProxyActivity.this, getString(R.string.statistics_click_receive_coupon), getData("from_where"));
                } else if (intent.getAction().equals(ShortUrlLoader.getInstance(mContext).getAction())) {
                    // A short URL is kept only if the echoed long link equals the current
                    // configShareUrl, so an answer for other goods or another user is ignored.
                    String longlink = intent.getStringExtra("long_link");
                    if (configShareUrl().equals(longlink)) {
                        mShortUrl = ShortUrlLoader.getInstance(mContext).getShortUrl();
                    }
                } else if (intent.getAction().equals(TaoKouLingLoader.getInstance(mContext).getAction())) {
                    // A command token is kept only when its link matches this goods'
                    // promote_links.
                    String link = intent.getStringExtra("url");
                    if (getData("promote_links").equals(link)) {
                        mTaoKouLing = TaoKouLingLoader.getInstance(mContext).getTKL();
                    }
                } else if (intent.getAction().equals(ApplyRebateLoader.getInstance(mContext).getAction())) {
                    // Each rebate answer closes the wait dialog first; success shows the result
                    // text and failure shows the server message.
                    boolean status = intent.getBooleanExtra("baseloader_status", false);
                    WaitDialog.cancel(mContext);
                    if (status) {
                        RebateRecord rebateBean = (RebateRecord) ApplyRebateLoader.getInstance(mContext).get();
                        showRebateResult(mContext, rebateBean);
                    } else {

                        String msg = intent.getStringExtra("message");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Sets alpha back to 1 after dismissal; it only does so once the popup exists.
     */
    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            windowLp.alpha = 1f;
            getWindow().setAttributes(windowLp);
        }
    }


    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every intercepted navigation counts; from the second one on the close button is
            // visible.
            openUrlCount++;
            refreshView();
            // Order-confirmation URLs record a buy action, but only for launches from "main".
            if (url.contains("buy.m.tmall.com/order") || url.contains("h5.m.taobao.com/cart/order")) {
                if (getData("from_where") != null && getData("from_where").equals("main")) {
                    UserAction actionBean = UploadManager.getInstance(AliSdkWebViewProxyActivity.this).createUserAction(AliSdkWebViewProxyActivity.this, getData("goods_id"), "buy", "");
                    UploadManager.getInstance(AliSdkWebViewProxyActivity.this).upload(AliSdkWebViewProxyActivity.this, actionBean);
                }
            }
            // Once the coupon is received, every later navigation keeps the title block hidden.
            if (isReceiveBefore)
                hideRightCornerLayout();
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // 首次经推广链接跳转即视为已领券
                if (url.contains("s.click.taobao.com/")) {
                    // The first promotion redirect counts as receiving only if "e=" comes before
                    // "spm="; indexOf gives -1 when absent, so "e=" at 20 and "spm=" at 40 passes,
                    // no "spm=" fails (20 < -1 is false), and no "e=" with "spm=" at 40 passes.
                    if (isReceiveBefore == false && url.indexOf("e=") < url.indexOf("spm=")) {
                        isReceiveBefore = true;
                        if (getData("cut_money") != null) {
                            String format = mContext.getResources().getString(R.string.layout_taobaohtml_tips);
                            // The tip format string takes cut_money as its single argument; the
                            // toast appears only in coupon mode, while the receive event is
                            // recorded in either case.
                            String value = String.format(format, getData("cut_money"));
                            Toast.makeText(mContext, value, Toast.LENGTH_LONG).show();
                        }
                        DataCollect.getInstance(mContext).addEvent(mContext, getString(R.string.statistics_coupon_receive), getData("from_where"));
                    }
                }
            } else if (url.startsWith("androidcoupon") || url.startsWith("androidcouponlist")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
            }
            // false lets the WebView load every other URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden at each page start so it only stays visible on order-detail pages where
            // onPageFinished shows it again.
            findViewById(R.id.activity_taobaohtml_get_rebate).setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every page except detail pages whose URL also has "&spm=" gets three scripts: a
            // click on the element with a fixed class, the page source sent to
            // myObject.showHtmlSource, and the 'head' element hidden.
            if (!url.contains("detail.m.tmall.com/item.htm") || !url.contains("&spm=")) {
                //每个页面加载完毕后，进行向上滚动到顶部
                String function_1 = "document.querySelector('._3Lu7Mc5xFXsGgOVGPt8e2w').click();";
                // Each loadUrl defines and at once calls its own setTop, so the later redefinition
                // does not affect this call.
                view.loadUrl("javascript:function setTop(){" + function_1 + "}setTop();");
                //将html源码传给JS接口
                String toolMessage = "<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>";
                view.loadUrl("javascript:window.myObject.showHtmlSource('" + toolMessage + "');");
                //将淘宝页面的头部去掉
                String function_2 = "var headerItem=document.getElementById('head');" + "if (headerItem != null) {headerItem.setAttribute('style','display:none;');}";
                view.loadUrl("javascript:function setTop(){" + function_2 + "}setTop();");
            }
            // The rebate button appears only on order-detail pages whose URL carries bizOrderId,
            // the value the click handler reads.
            if (url.contains("h5.m.taobao.com/mlapp/odetail.html") && url.contains("bizOrderId"))
                mContext.findViewById(R.id.activity_taobaohtml_get_rebate).setVisibility(View.VISIBLE);

            // Coupon mode only: the banner is injected on three URL families with tracking
            // markers, one matched in its encoded form (%3A) and one in raw form (:).
            if (getData("cut_money") != null) {
                //添加领优惠券样式
                if (url.contains("h5.m.taobao.com/awp/core/detail.htm")) {
                    if (url.contains("ali_trackid=2%3Amm"))
                        showReceiveCouponView();
                } else if (url.contains("detail.m.tmall.com/item.htm")) {
                    if (url.contains("ali_trackid=2:mm") && url.contains("umpChannel")) {
                        showReceiveCouponView();
                    }
                } else if (url.contains("market.m.taobao.com/app/mtb")) {
                    if (url.contains("ali_trackid") && url.contains("umpChannel")) {
                        // Market pages re-arm the flag first, so the banner is injected on every
                        // qualifying finish rather than once.
                        mNeedAddCoupon = true;
                        showReceiveCouponView();
                    }

                }
            }
            // An automatic login attempt follows every page load.
            CouponAccountManager.getInstance(mContext).autoLogin();
            super.onPageFinished(view, url);
        }
    }

    private void refreshView() {
        // With one intercepted navigation or none the close button stays hidden.
        if (openUrlCount > 1)
            findViewById(R.id.strategy_activity_close).setVisibility(View.VISIBLE);
    }

    private void showReceiveCouponView() {
        // The script defines insertHtml, which builds a clickable banner calling
        // myObject.receiveCoupon with cut_money, rebate_money and the date range. With an
        // 's-header' element it goes before 'content' with a 44px top offset; otherwise it goes
        // before the first div.
        if (mNeedAddCoupon) {
            String jsaddcoupon = "function insertHtml(){" +
                    "var div0=document.createElement('div');\n" +
                    "div0.setAttribute('onClick','myObject.receiveCoupon()');\n" +
                    "var div1;\n" +
                    "if (document.getElementById('s-header')){\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 60px;position: relative;top:44px;left: 0px;right: 0px;z-index:1;bottom: 0px;\\\"><div style=\\\" width: 26%;color: #ffffff;float: left;\\\"><p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" ><span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span><span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">" + getData("cut_money") + "</span></p></div><div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div><div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\"><div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">收货返+" + getData("rebate_money") + "元</div><div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div><div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">" + mStartTime + "-" + mEndTime + "</div></div><div style=\\\"width: 22%;float: left;\\\"><p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p></div></div></div>';\n" +
                    "div1=document.getElementById('content');\n" +
                    "} else {\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 60px;position: relative;left: 0px;right: 0px;top: 0;bottom: 0px;\\\"><div style=\\\" width: 26%;color: #ffffff;float: left;\\\"><p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" ><span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span><span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">" + getData("cut_money") + "</span></p></div><div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div><div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\"><div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">收货返" + getData("rebate_money") + "元</div><div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div><div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">" + mStartTime + "-" + mEndTime + "</div></div><div style=\\\"width: 22%;float: left;\\\"><p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p></div></div></div>';\n" +
                    "div1=document.getElementsByTagName('div')[0];\n" +
                    "}\n" +
                    "document.getElementsByTagName('body')[0].insertBefore(div0,div1);" +
                    "}\n";
            // The function is defined in one loadUrl and called in the next, then the flag is
            // cleared so later page finishes skip injection until something re-arms it.
            mWebView.loadUrl("javascript:" + jsaddcoupon);
            mWebView.loadUrl("javascript:insertHtml();");
            mNeedAddCoupon = false;
        }
    }


    private void showRecessiveCouponView() {
        // Builds a banner script with fixed sample figures and a couponDiv id checked before
        // inserting, loads it followed by a call to insertHtml, and clears mNeedAddCoupon like
        // showReceiveCouponView.
        if (mNeedAddCoupon) {
            String jsaddcoupon = "function insertHtml(){" +
                    "var div0=document.createElement('div');;\n" +
                    "div0.setAttribute('id','couponDiv');\n" +
                    "div0.setAttribute('onClick','myObject.receiveCoupon()');\n" +
                    "div0.innerHTML='<div style=\\\"background-color: #ff4400;width: 100%; height: 100%;position: absolute;left: 0px;right: 0px;top: 0;bottom: 0px;\\\"><div style=\\\" width: 26%;color: #ffffff;float: left;\\\"><p  style=\\\"text-align: center; line-height: 0px; font-weight:700; margin-top: 30%;\\\" ><span  style=\\\"font-size: 1em;letter-spacing: 0px; font-weight: 700;\\\">￥</span><span id=\\\"couponValue\\\" style=\\\"font-size: 2.2em;\\\">190</span></p></div><div style=\\\"border-left: dotted 1px rgb(255, 255, 255);height: 100%; position: relative;float:left;\\\"></div><div style=\\\" position: relative;top:24%; float:left;left: 4%;color: #fff;font-size: 0.4em;width: 50%;\\\"><div id=\\\"rebateValue\\\" style=\\\" border: 1px solid rgb(255, 255, 255);border-radius: 2px; padding: 1px 5px 1px 5px;font-size:  2em;float: left;margin-right: 2%;text-align: center;\\\">券后返利2.6元</div><div style=\\\"border: 1px solid rgb(255, 255, 255); border-radius: 2px;padding: 1px 5px 1px 5px;font-size: 2.0em; float: left; text-align: center;\\\">全店通用</div><div id=\\\"expireDate\\\" style=\\\" padding-top: 14%;font-size: 1.8em;color:rgba(255,255,255,0.8)\\\">2015.09.20-2020.09.19</div></div><div style=\\\"width: 22%;float: left;\\\"><p style=\\\" background: #fff; border-radius: 2px;color: #ff4400;padding:2px 8px 2px 8px;font-size: 1em;margin-top: 25%;margin-left: 11%;float: left;\\\">领取</p></div></div></div>';\n" +
                    "var div1;\n" +
                    "if (document.getElementById('content')){\n" +
                    "div1=document.getElementById('content');\n" +
                    "var parent = div1.parentNode;\n" +
                    " if(parent.nodeName=='BODY') {\n" +
                    "div0.setAttribute('style','width: 100%;position: relative;top:44px;height: 60px;z-index:1;');\n" +
                    "} else {\n" +
                    " div0.setAttribute('style','width: 100%;position: relative;top:0px;height: 60px;z-index:1;');\n" +
                    " }" +
                    "if (document.getElementById('couponDiv')==null){\n" +
                    " parent.insertBefore(div0,div1);}\n" +
                    "} else {\n" +
                    " div0.setAttribute('style','width: 100%;position: relative;height: 60px');\n" +
                    "  div1=document.getElementsByTagName('div')[0];\n" +
                    "if (document.getElementById('couponDiv')==null){\n" +
                    "document.getElementsByTagName('body')[0].insertBefore(div0,div1);}\n" +
                    "}\n";
            mWebView.loadUrl("javascript:" + jsaddcoupon);
            mWebView.loadUrl("javascript:insertHtml();");
            mNeedAddCoupon = false;
        }
    }

    private void showRightCornerLayout() {
        // Shows the title block; initParams uses this only for tkRate goods.
        mTitleCouponPriceLayout.setVisibility(View.VISIBLE);
    }

    private void hideRightCornerLayout() {
        // Hides the title block; used after a coupon is received and when a promotion link is
        // opened.
        mTitleCouponPriceLayout.setVisibility(View.GONE);
    }

    AlibcTradeCallback mAlibcTradeCallback = new AlibcTradeCallback() {
        @Override
        public void onTradeSuccess(TradeResult tradeResult) {
            // Payment success shows a toast and records a with-coupon or no-coupon pay event,
            // depending on whether promote_links exists.
            Toast.makeText(mContext, getString(R.string.taobao_paysuccess_toast), Toast.LENGTH_SHORT).show();
            if (getData("promote_links") != null)
                DataCollect.getInstance(mContext).addEvent(mContext, getString(R.string.statistics_coupon_pay), getData("from_where"));
            else
                DataCollect.getInstance(mContext).addEvent(mContext, getString(R.string.statistics_nocoupon_pay), getData("from_where"));

            // A buy statistic goes to the server through ServerStatisticLoader; its broadcast is
            // registered but needs no handling.
            HashMap<String, String> serverStatisticParams = new HashMap<String, String>();
            serverStatisticParams.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
            serverStatisticParams.put("type", ServerStatisticConsts.ACTION_BUY);
            serverStatisticParams.put("goods_id", getData("goods_id"));
            serverStatisticParams.put("goods_name", getData("goods_name"));
            serverStatisticParams.put("from_where", getData("from_where"));
            ServerStatisticLoader.getInstance(mContext).loadWithParams(serverStatisticParams);

            HashMap<String, String> goodsTradeparams = new HashMap<String, String>();
            goodsTradeparams.put("user_id", CouponAccountManager.getInstance(mContext).getCouponUser().getUser_id());
            goodsTradeparams.put("taobao_id", CouponAccountManager.getInstance(mContext).getCouponUser().getTaobao_id());
            // The string form of paySuccessOrders is sent as the order number, alongside the user
            // and account ids.
            goodsTradeparams.put("order_num", tradeResult.payResult.paySuccessOrders.toString());
            goodsTradeparams.put("from_where", getData("from_where"));
            GoodsTradeLoader.getInstance(mContext).loadWithParams(goodsTradeparams);
        }

        @Override
        public void onFailure(int i, String s) {

        }
    };


    /**
     * With a non-empty msg_id the toast text comes from order_status and is_true. For example
     * status 2 with is_true 1 gives the waiting title and text; status 6 with is_true 2 keeps the
     * fixed failure title with the no-order text; status 4 or 8 gives the cancel text.
     */
    private void showRebateResult(final Context context, RebateRecord rebateBean) {
        Uri uri = Uri.parse(mWebView.getUrl());
        String order_num = uri.getQueryParameter("bizOrderId");
        if (rebateBean.getMsg_id() != null && rebateBean.getMsg_id().length() > 0) {
            String title = "返利失败";
            String des = "";
            // is_true 2 keeps the fixed failure title and shows the no-order text, 0 shows the
            // order-compare text, and any other value shows the waiting text.
            if (rebateBean.getOrder_status() == 2) {
                if (rebateBean.getIs_true() != 2)
                    title = context.getString(R.string.fragment_rebate_tab_waitrebate);
                if (rebateBean.getIs_true() == 2)
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                else if (rebateBean.getIs_true() == 0)
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                else
                    des = context.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
            } else if (rebateBean.getOrder_status() == 6) {
                if (rebateBean.getMsg_id() != null && rebateBean.getMsg_id().length() > 0) {
                    if (rebateBean.getIs_true() == 2)
                        des = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                    else if (rebateBean.getIs_true() == 0)
                        des = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                    else {
                        title = "返利收益已到账";
                        des = context.getString(R.string.fragment_rebate_tab_rebatedone);
                    }
                } else {
                    title = "返利收益已到账";
                    des = context.getString(R.string.fragment_rebate_tab_rebatedone);
                }
            } else if (rebateBean.getOrder_status() == 7) {
                if (rebateBean.getIs_true() != 2)
                    title = context.getString(R.string.fragment_rebate_tab_waitpay);
                if (rebateBean.getIs_true() == 2)
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                else if (rebateBean.getIs_true() == 0)
                    des = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
                else
                    des = context.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
            } else if (rebateBean.getOrder_status() == 4 || rebateBean.getOrder_status() == 8) {
                des = context.getString(R.string.layout_rebate_canceldes);
            }
            // A status not listed above keeps the failure title with an empty description, giving
            // "title,".
            Toast.makeText(context, title + "," + des, Toast.LENGTH_LONG)
                    .show();
        } else if (rebateBean.getStatus() == 1 || rebateBean.getStatus() == 0) {
            Toast.makeText(context, "返利领取成功", Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(context, rebateBean.getFailure_info(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The host comes from the loaded share config when it has a non-empty URL, otherwise from the
     * fixed default.
     */
    private String configShareUrl() {
        ShareConfig shareConfig = (ShareConfig) GoodsShareLoader.getInstance(mContext).get();
        String urlHost = "http://www.share-host.example/share.html";
        if (shareConfig != null && shareConfig.getShareUrl() != null && shareConfig.getShareUrl().length() > 0) {
            urlHost = shareConfig.getShareUrl();
        }
        // Appends goods, user, app key, package, version and UMENG_CHANNEL metadata as query
        // parameters.
        StringBuilder url = new StringBuilder(urlHost + "?goods_id=" + getData("goods_id"));
        url.append("&user_id=" + CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
        url.append("&app_key=" + getString(R.string.appkey));
        url.append("&askSrc=android");
        url.append("&packageName=" + getPackageName());
        url.append("&version=" + SoftwareData.getAppliactionVersion(this));
        url.append("&market=" + SoftwareData.getMetaData("UMENG_CHANNEL", this));
        url.append("&web_source=app_android_share");
        // & becomes %26 and ? becomes %3F, so "host?goods_id=5&user_id=7" turns into
        // "host%3Fgoods_id=5%26user_id=7" and "=" stays; "[?]" is needed because ? is a regex
        // metacharacter.
        return url.toString().replaceAll("&", "%26").replaceAll("[?]", "%3F");
    }

    @Override
    protected void onResume() {
        // Lifecycle events are passed on to the WebView, which pauses and resumes its own
        // processing.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its container before it is torn down.
        mContentLinearLayout.removeAllViews();
        if (mWebView != null) {
            mWebView.removeAllViews();
            // Teardown order: clients removed, bridge marked not alive and removed, JavaScript
            // off, cache cleared including disk files, then destroy; the field is nulled so the
            // WebView is not used after destroy.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mJsObject.setIsAlive(false);
            mWebView.removeJavascriptInterface("myObject");
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Releases SDK state, then unregisters the receiver registered in onCreate and lets
        // DialogManager drop this activity's dialogs.
        AlibcTradeSDK.destory();
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        DialogManager.getDialogManager().onDestory(this);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back key: it goes back in WebView history
            // or finishes.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
