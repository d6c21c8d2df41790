/*
 * Shows one web page in a WebView under a title bar with a back button and a progress bar.
 * onCreate reads the "title" and "showUri" extras, sets up the WebView and installs two clients.
 * The WebViewClient keeps http and https links inside the view and hands other schemes to an
 * ACTION_VIEW intent. The WebChromeClient drives the progress bar and, when no title was given,
 * copies the page's own title into the bar. Back first walks the WebView history, and the
 * lifecycle methods resume, pause and finally destroy the WebView.
 */
package com.lf.view.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lf.base.R;

/**
 * 显示一个网页。参数：title 标题（为空时用网页自己的标题），showUri 网页地址。
 */
public class WebActivity extends Activity {
    private WebView mWebView;
    private TextView mTitleText;
    private ProgressBar mProgressBar;
    /**
     * True when the title extra is null or empty; only then does onReceivedTitle overwrite the
     * title bar.
     */
    private boolean mUsePageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);
        mTitleText = (TextView) findViewById(R.id.base_activity_web_title);
        mProgressBar = (ProgressBar) findViewById(R.id.base_activity_web_progress);
        mWebView = (WebView) findViewById(R.id.base_activity_web_webview);
        findViewById(R.id.base_activity_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        mUsePageTitle = TextUtils.isEmpty(title);
        mTitleText.setText(mUsePageTitle ? "" : title);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // 其它协议交给能打开它的应用
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Example: at 60 the bar shows 60 and stays visible; at 100 it is hidden until a
                // new load reports less.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mUsePageTitle && title != null) {
                    mTitleText.setText(title);
                }
            }
        });

        String uri = getIntent().getStringExtra("showUri");
        // Without a showUri extra nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(uri)) {
            mWebView.loadUrl(uri);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside this WebView before it closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The clients are detached before destroy so a late progress or title callback no longer
        // reaches this activity's views.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.destroy();
        super.onDestroy();
    }
}
