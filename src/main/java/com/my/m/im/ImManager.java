/*
 * Keeps one IMKit for the user currently stored in UserManager. getIMKit compares user ids and
 * builds a new kit when the current user changed, so callers get a kit for the right account
 * without calling login again.
 */
package com.my.m.im;

import com.alibaba.mobileim.IMKit;
import com.lf.app.App;
import com.my.m.user.User;
import com.my.m.user.UserManager;

/**
 * IM 管理：用 UserManager 的当前用户登录 IM，提供 IM 的入口（会话列表）。
 */
public class ImManager {

    private static ImManager mImManager;

    private IMKit mIMKit;

    private ImManager() {
    }

    public static synchronized ImManager getInstance() {
        if (mImManager == null) {
            mImManager = new ImManager();
        }
        return mImManager;
    }

    /** 以当前用户登录 IM */
    public void login() {
        mIMKit = new IMKit(App.mContext, currentUserId());
    }

    /** 当前用户的 IM 入口；用户变了（登录、退出）时重新建立 */
    public IMKit getIMKit() {
        String userId = currentUserId();
        // Example: after logout the id is null, so a kit built for "u1" no longer matches and a
        // kit with a null id replaces it.
        if (mIMKit == null || !same(userId, mIMKit.getUserId())) {
            mIMKit = new IMKit(App.mContext, userId);
        }
        return mIMKit;
    }

    private String currentUserId() {
        User user = UserManager.getInstance().getUser();
        return user != null ? user.getUser_id() : null;
    }

    private static boolean same(String a, String b) {
        // Null-safe equality: two nulls count as the same user.
        return a == null ? b == null : a.equals(b);
    }
}
