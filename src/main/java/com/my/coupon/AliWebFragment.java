/*
 * Hosts a WebView that shows pages through the Alibaba trade SDK and reacts to what those pages
 * do. The host calls one of the showWeb overloads. The SDK then drives mWebView through
 * MyWebViewClient and MyWebChromeClient. These send login pages to the native login, log coupon
 * and order events, hand non-web schemes to other apps, forward page titles to a
 * TitleRefreshListener and tie the pull-to-refresh spinner to load progress. After each page
 * finishes, its HTML is pushed to the JavaScript bridge registered in onCreateView. Successful
 * trades are reported through mAlibcTradeCallback. onCreateView must run before showWeb, since
 * both showWeb paths use mWebView.
 */
package com.my.coupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.lf.app.App;
import com.lf.coupon.JavaScriptObject;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsTradeLoader;
import com.lf.tools.datacollect.DataCollect;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliWebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taoke pid passed to every AlibcTaokeParams built in showWeb; the other two constructor
     * arguments are always an empty string and null.
     */
    private String PID = "YOUR_TAOKE_PID";
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root is cast straight to SwipeRefreshLayout, so the layout's root element
        // must be one; onProgressChanged relies on the same cast of getView().
        View root = inflater.inflate(R.layout.qq_layout_aliweb, null);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) root;
        swipeRefreshLayout.setOnRefreshListener(this);

        mWebView = (WebView) root.findViewById(R.id.aliweb_webview);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Exposes a JavaScriptObject to page scripts under the name myObject; onPageFinished calls
        // its showHtmlSource through that name, so the two strings must stay in step.
        mWebView.addJavascriptInterface(new JavaScriptObject(getContext(), false), "myObject");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        // Scripts must be enabled both for the pages themselves and for the javascript: URL
        // injected in onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        return root;
    }

    /**
     * Picks the SDK page type from the intent. With the istaoke extra set, the goods id read by
     * getData opens an AlibcDetailPage. Otherwise the title argument is itself used as the URL of
     * a plain AlibcPage. The rest matches showWeb(String).
     */
    public void showWeb(Intent intent, String title) {

        String url = "";
        AlibcBasePage alibcBasePage = null;
        boolean istao = intent.getBooleanExtra("istaoke", false);
        if (istao) {
            url = getData(intent, "goods_id");
            alibcBasePage = new AlibcDetailPage(url);
        } else {
            url = title;
            alibcBasePage = new AlibcPage(url);
        }

        // Forces the SDK to render as H5 inside the given WebView, which matches OpenType.H5 in
        // the show params below.
        AlibcTradeSDK.setForceH5(true);

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        // The SDK loads the page into mWebView with fresh client instances and reports trade
        // results to mAlibcTradeCallback.
        AlibcTrade.show(getActivity(), mWebView, new MyWebViewClient(), new MyWebChromeClient(), alibcBasePage, alibcShowParams, alibcTaokeParams, null, mAlibcTradeCallback);
    }

    /**
     * Same flow as the intent overload, but the given URL always opens as a plain AlibcPage;
     * CartFragment uses this to show its cart page.
     */
    public void showWeb(String url) {
        AlibcTradeSDK.setForceH5(true);

        AlibcBasePage alibcBasePage = new AlibcPage(url);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(PID, "", null);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTrade.show(getActivity(), mWebView, new MyWebViewClient(), new MyWebChromeClient(), alibcBasePage, alibcShowParams, alibcTaokeParams, null, mAlibcTradeCallback);
    }

    /**
     * Returns the value for key in one of two ways. Without a data URI it reads a string extra.
     * With a data URI it reads JSON packed into that URI. The result is null when the extra is
     * absent or the JSON cannot be read.
     */
    private String getData(Intent intent, String key) {
        String itemId = null;
        if (intent.getData() == null) {
            itemId = intent.getStringExtra(key);
        } else {
            Uri uri = intent.getData();
            try {
                // Strips the scheme prefix, parses the rest as a JSON object and takes key from
                // the first element of its data array. For example, text after the prefix of
                // {"data":[{"goods_id":"5"}]} yields "5". A JSONException is printed and leaves
                // itemId null.
                JSONObject object = new JSONObject(uri.toString().replace(uri.getScheme() + "://", ""));
                JSONArray data = (JSONArray) object.get("data");
                object = (JSONObject) data.get(0);
                itemId = object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemId;
    }

    /**
     * Opens the SDK login screen and only reports the outcome as a toast; onActivityResult below
     * forwards activity results to CallbackContext.
     */
    public void login() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(getActivity(), new AlibcLoginCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), App.string("me_login_success"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getContext(), App.string("me_login_failed"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returning true tells the WebView the URL was handled here and must not be loaded; false lets
     * it continue.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            // The login page is intercepted only while the SDK reports no session, and the native
            // login replaces it; once logged in, the same URL falls into the http branch and
            // loads.
            if (url.contains("https://login.m.taobao.com/login.htm") && !AlibcLogin.getInstance().isLogin()) {
                login();
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // Click-through links with this prefix are counted as coupon receipts. Each is
                // tagged with the hosting activity's from extra, or "unknow" when that extra is
                // missing or empty.
                if (url.startsWith("https://s.click.taobao.com/t?e=")) {
                    String from = getActivity().getIntent().getStringExtra("from");
                    if (from == null || from.length() == 0) {
                        from = "unknow";
                    }
                    DataCollect.getInstance(App.mContext).addEvent(getActivity(), "receive_coupon_from", from);
                }
                // Loads the URL explicitly and then returns false for every http or https URL not
                // caught above.
                view.loadUrl(url);
                ret = false;
            } else {
                // Other schemes are offered to the system as ACTION_VIEW. URLs starting with
                // tbopen are dropped, and any failure to start an activity is swallowed. In both
                // cases ret stays true, so the page stays where it is.
                if (!url.startsWith("tbopen")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // On every finished load, injects a script that reads the page's html innerHTML, wraps
            // it in head tags and passes the string to the myObject bridge.
            view.loadUrl("javascript:window.myObject.showHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The listener is optional, so titles are forwarded only after setTitleRefreshListener
            // has been given a non-null listener.
            if (mTitleRefreshListener != null)
                mTitleRefreshListener.onRefresh(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // getView returns null once the fragment's view is gone, and then progress updates are
            // ignored entirely, including the super call.
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView();
            if (swipeRefreshLayout != null) {
                // Progress of 99 or 100 hides the spinner, and anything up to 98 shows it. A load
                // at 50 turns the spinner on, and the final 100 turns it off.
                if (newProgress > 98) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                }
                super.onProgressChanged(view, newProgress);
            }
        }
    }

    /**
     * Handed to AlibcTrade.show by both showWeb overloads; only a successful trade triggers any
     * work here.
     */
    AlibcTradeCallback mAlibcTradeCallback = new AlibcTradeCallback() {
        @Override
        public void onTradeSuccess(TradeResult tradeResult) {
            Toast.makeText(getContext(), getString(R.string.taobao_paysuccess_toast), Toast.LENGTH_SHORT).show();
            // Tags the payment with the same from extra used for the coupon click event, with the
            // same "unknow" default.
            String from = getActivity().getIntent().getStringExtra("from");
            if (from == null || from.length() == 0) {
                from = "unknow";
            }
            // pay_success_by is taoke when the activity was launched with istaoke set, the same
            // extra showWeb checks, and quan otherwise.
            boolean istao = getActivity().getIntent().getBooleanExtra("istaoke", false);
            String value = "quan";
            if (istao)
                value = "taoke";
            DataCollect.getInstance(App.mContext).addEvent(getActivity(), "pay_success_from", from);
            DataCollect.getInstance(App.mContext).addEvent(getActivity(), "pay_success_by", value);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // Sends the signed-in coupon user's two ids and the toString text of the paid order
            // list through GoodsTradeLoader.
            hashMap.put("user_id", CouponAccountManager.getInstance(App.mContext).getCouponUser().getUser_id());
            hashMap.put("taobao_id", CouponAccountManager.getInstance(App.mContext).getCouponUser().getTaobao_id());
            hashMap.put("order_num", tradeResult.payResult.paySuccessOrders.toString());
            GoodsTradeLoader.getInstance(getActivity()).loadWithParams(hashMap);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
        }
    };

    /**
     * Pull-to-refresh reloads the current page; the spinner is then driven by onProgressChanged.
     */
    @Override
    public void onRefresh() {
        mWebView.reload();
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 自定义接口，当网页标题的时候调用
     */
    public interface TitleRefreshListener {
        public void onRefresh(String title);
    }

    /**
     * Set by the host through setTitleRefreshListener; while null, page titles are not forwarded.
     */
    public TitleRefreshListener mTitleRefreshListener;

    public void setTitleRefreshListener(TitleRefreshListener l) {
        mTitleRefreshListener = l;
    }

    /**
     * Forwards every activity result to CallbackContext and does nothing else with it; super is
     * not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
}
