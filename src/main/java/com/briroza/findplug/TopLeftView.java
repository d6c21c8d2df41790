/*
 * Process-wide floating window pinned to the top left that shows the coupon-search state.
 * createView adds the inflated view to the WindowManager, removing it first when it is already
 * attached. refreshView re-adds the window if it is not showing, then calls showState, which
 * updates mState, the spinner, the background and the text. setJumpUrl stores the click target
 * separately, and showState wipes it for states 1 and 3, so a URL set before a switch to either
 * state is lost. onClick uses mState to decide how mJumpUrl is opened.
 */
package com.briroza.findplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lf.coupon.activity.AliSdkWebViewProxyActivity;

import mobi.com.findcoupon_plug.R;

/**
 * 查券结果悬浮窗，贴在屏幕左上方。
 * 状态：0 已开启（刚创建），1 没有找到，2 找到优惠券，3 正在查找，5 找到返利。
 * 状态2和5时点击打开跳转链接：优惠券的推广链接在淘宝中打开（与PlugApplication自动打开的方式相同），
 * 返利时跳转的是商品id，在应用自己的淘宝页面中打开该商品。
 */
public class TopLeftView implements View.OnClickListener {
    /**
     * Built from the application context, so the window is not tied to any activity's lifetime.
     */
    private static TopLeftView mTopLeftView;

    private Context mContext;
    private WindowManager mWindowManager;
    private View mView;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    private boolean mIsShowing = false;
    /**
     * Last requested window type, reused by refreshView when it has to add the window again.
     */
    private int mWindowType = WindowManager.LayoutParams.TYPE_PHONE;
    /**
     * Last value passed to showState; onClick acts only on 2 and 5.
     */
    private int mState = 0;
    private String mJumpUrl;

    public static synchronized TopLeftView getInstance(Context context) {
        if (mTopLeftView == null) {
            mTopLeftView = new TopLeftView(context.getApplicationContext());
        }
        return mTopLeftView;
    }

    private TopLeftView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 创建并显示悬浮窗
     *
     * @param windowType WindowManager.LayoutParams.TYPE_PHONE 或 TYPE_TOAST
     */
    public void createView(int windowType) {
        // Stored before the add attempt, so a failed add still leaves this type for the next
        // refreshView retry.
        mWindowType = windowType;
        if (mIsShowing) {
            // 换一种窗口类型重新添加
            mWindowManager.removeView(mView);
            mIsShowing = false;
        }
        // The view is inflated once and kept across removes and re-adds; only this first creation
        // resets it to state 0, so a re-add keeps the current text and state.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.plug_top_left_view, null);
            mProgressBar = (ProgressBar) mView.findViewById(R.id.plug_top_left_progress);
            mTextView = (TextView) mView.findViewById(R.id.plug_top_left_text);
            mView.setOnClickListener(this);
            showState(0, null);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0起应用只能用这一种悬浮窗类型
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = windowType;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touch-modal: key input and touches outside the small window go to
        // whatever is underneath, while taps on the view still reach onClick.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = mContext.getResources().getDimensionPixelSize(R.dimen.plug_top_left_y);
        // On failure mIsShowing stays false, so each later refreshView calls createView again.
        try {
            mWindowManager.addView(mView, params);
            mIsShowing = true;
        } catch (Exception e) {
            // 没有悬浮窗权限时添加失败，不显示
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void refreshView(int state) {
        refreshView(state, null);
    }

    /**
     * @param state 1 没有找到，2 优惠券，3 正在查找，5 返利
     * @param text  显示的文字，为null时用该状态的默认文字
     */
    public void refreshView(int state, String text) {
        // 进程重启后悬浮窗不在了，用上次的窗口类型补建
        if (!mIsShowing) {
            // If the add fails again, showState below still updates the detached view.
            createView(mWindowType);
        }
        showState(state, text);
    }

    public void setJumpUrl(String url) {
        mJumpUrl = url;
    }

    /**
     * Also called from createView before the window is added, which is why the view and its
     * children must exist first.
     */
    private void showState(int state, String text) {
        mState = state;
        if (state == 1 || state == 3) {
            // 没有结果可打开
            mJumpUrl = null;
        }
        mProgressBar.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        // States 2 and 5 use the found background; every other state, including 0 and unknown
        // values, uses the default one.
        mView.setBackgroundResource(state == 2 || state == 5
                ? R.drawable.plug_top_left_bg_found : R.drawable.plug_top_left_bg);
        // Example: refreshView(3) shows the spinner and the searching string; refreshView(2, "5")
        // shows "5" on the found background with no spinner.
        if (text == null) {
            switch (state) {
                case 1:
                    text = mContext.getString(R.string.plug_top_left_nothing);
                    break;
                case 2:
                    text = mContext.getString(R.string.plug_top_left_coupon);
                    break;
                case 3:
                    text = mContext.getString(R.string.plug_top_left_searching);
                    break;
                case 5:
                    text = mContext.getString(R.string.plug_top_left_rebate);
                    break;
                default:
                    text = mContext.getString(R.string.plug_top_left_idle);
                    break;
            }
        }
        mTextView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Taps while idle, searching or after a miss do nothing, because the URL is null there; an
        // empty string also counts as no URL.
        if (mJumpUrl == null || mJumpUrl.length() == 0) {
            return;
        }
        try {
            // State 2 treats mJumpUrl as an intent: URI and state 5 treats it as a goods id; any
            // other state ignores it.
            if (mState == 2) {
                // On devices of this brand the launch goes through JumpActivity, which repeats the
                // parse and package limit from inside an activity. FLAG_ACTIVITY_NEW_TASK is
                // needed on every path because mContext is the application context, not an
                // activity.
                if (Build.BRAND.equals("OPPO")) {
                    Intent intent = new Intent(mContext, JumpActivity.class);
                    intent.putExtra("url", mJumpUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = Intent.parseUri(mJumpUrl, Intent.URI_INTENT_SCHEME);
                    intent.setPackage("com.taobao.taobao");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } else if (mState == 5) {
                // 返利的跳转链接是商品id：走应用的淘宝页面（带推广参数）才有返利
                Intent intent = new Intent(mContext, AliSdkWebViewProxyActivity.class);
                intent.putExtra("goods_id", mJumpUrl);
                intent.putExtra("istk", "0");
                intent.putExtra("from_where", "plug_self");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            // 链接无法解析或未安装淘宝
        }
    }
}
