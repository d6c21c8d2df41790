/*
 * Plain holder for a user's id and IM password, filled through setters; UserManager stores it and
 * ImManager reads the id.
 */
package com.my.m.user;

/**
 * IM 等模块使用的用户：账号登录成功后由 CouponAccountManager 设置给 UserManager。
 */
public class User {

    private String user_id;
    /** IM 登录密码 */
    private String alim_pwd;

    public User() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAlim_pwd() {
        return alim_pwd;
    }

    public void setAlim_pwd(String alim_pwd) {
        this.alim_pwd = alim_pwd;
    }
}
