/*
 * WebView that forwards every scroll change to a single optional listener; setting a new listener
 * replaces the old one, and null stops the forwarding.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能监听滚动的 WebView
 */
public class ObscrollWebView extends WebView {
    private ObScrollListener mObScrollListener;

    public interface ObScrollListener {
        /** 同 View.onScrollChanged 的参数：新的 left/top 与原来的 left/top */
        void scrollChange(int l, int t, int oldl, int oldt);
    }

    public ObscrollWebView(Context context) {
        super(context);
    }

    public ObscrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObScrollListener(ObScrollListener listener) {
        mObScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mObScrollListener != null) {
            mObScrollListener.scrollChange(l, t, oldl, oldt);
        }
    }
}
