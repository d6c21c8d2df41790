/*
 * Process-wide singleton holding the current User only in a field; setUser, logout and the login
 * check all work on that one reference.
 */
package com.my.m.user;

import android.content.Context;

/**
 * 当前用户（IM 等模块读取）。只保存在内存里：每次启动由账号登录重新设置。
 */
public class UserManager {

    private static UserManager mUserManager;

    private User mUser;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        return mUserManager;
    }

    /**
     * The context is ignored; this returns the same instance as the no-argument call.
     */
    public static UserManager getInstance(Context context) {
        return getInstance();
    }

    public void setUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isLogin() {
        // Logged in only with a user and a non-empty id; a User whose id is "" counts as logged
        // out.
        return mUser != null && mUser.getUser_id() != null && mUser.getUser_id().length() > 0;
    }

    public void logout() {
        mUser = null;
    }
}
