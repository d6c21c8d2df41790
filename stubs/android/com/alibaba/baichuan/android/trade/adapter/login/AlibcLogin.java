/*
 * Stand-in for the trade SDK's login: showLogin succeeds at once (on the main thread) with a session
 * whose nick, avatar url (server_host + path) and open id come from the stub_login_* string settings; logout clears it.
 * The session lives in memory for the life of the process.
 */
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.lf.coupon.R;

public class AlibcLogin {

    private static AlibcLogin sInstance;

    private Session mSession;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized AlibcLogin getInstance() {
        if (sInstance == null) {
            sInstance = new AlibcLogin();
        }
        return sInstance;
    }

    private AlibcLogin() {
    }

    public boolean isLogin() {
        return mSession != null;
    }

    /** The logged-in session; an empty one before login. */
    public Session getSession() {
        return mSession != null ? mSession : new Session();
    }

    public void showLogin(Activity activity, final AlibcLoginCallback callback) {
        mSession = new Session(activity.getString(R.string.stub_login_nick),
                activity.getString(R.string.server_host) + activity.getString(R.string.stub_login_avatar_path),
                activity.getString(R.string.stub_login_open_id));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(Activity activity, final LogoutCallback callback) {
        mSession = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
