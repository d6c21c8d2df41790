/*
 * Plain holder for the logged-in user's profile. Every field is a String except sex, and each one
 * is filled separately through its setter. UploadUserInfoLoader casts its bean to this class and
 * overwrites name and icon_url from the server reply, keeping the old value for any key the reply
 * leaves out.
 */
package com.lf.coupon.logic.account;

/**
 * 登录的用户。CouponAccountManager 持有唯一的一个，AccountLoader 用后台返回的资料填充它，
 * 退出登录时各字段被置为空串。
 */
public class CouponUser {

    private String user_id;
    private String name;
    /**
     * An int, unlike every other field. It has a setter but no getter in this class, so code
     * cannot read it back through this type.
     */
    private int sex;
    private String phone;
    private String icon_url;
    /** 绑定的邀请码（邀请人的码） */
    private String friend_code;
    /**
     * Set-only here, like create_time, qq_app_id, wechat_app_id, unionid and easemob_password:
     * none of these has a getter in this class.
     */
    private String birthday;
    private String create_time;
    /** 自己的代理邀请码，空表示还不是代理 */
    private String invitation_code;
    private String qq_app_id;
    private String wechat_app_id;
    private String unionid;
    private String easemob_password;
    /** IM 登录密码 */
    private String alim_pwd;
    private String taobao_id;

    /**
     * A new user starts with every String field null and sex 0 until the setters fill them.
     */
    public CouponUser() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getFriend_code() {
        return friend_code;
    }

    public void setFriend_code(String friend_code) {
        this.friend_code = friend_code;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public void setQq_app_id(String qq_app_id) {
        this.qq_app_id = qq_app_id;
    }

    public void setWechat_app_id(String wechat_app_id) {
        this.wechat_app_id = wechat_app_id;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setEasemob_password(String easemob_password) {
        this.easemob_password = easemob_password;
    }

    public String getAlim_pwd() {
        return alim_pwd;
    }

    public void setAlim_pwd(String alim_pwd) {
        this.alim_pwd = alim_pwd;
    }

    public String getTaobao_id() {
        return taobao_id;
    }

    public void setTaobao_id(String taobao_id) {
        this.taobao_id = taobao_id;
    }
}
