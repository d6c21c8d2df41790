/*
 * Stand-in for the trade SDK's page opener: loads the page's URL into the given WebView with the given
 * clients. No payment ever completes here; the callback is only called by a test that drives it.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {

    /** @return 0 when the page was loaded, -1 when there was nothing to load into */
    public static int show(Activity activity, WebView webView, WebViewClient webViewClient,
                           WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> exParams,
                           AlibcTradeCallback callback) {
        if (webView == null || page == null) {
            return -1;
        }
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        webView.loadUrl(page.getUrl(activity));
        return 0;
    }
}
