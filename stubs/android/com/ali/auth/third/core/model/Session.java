/*
 * Stand-in for the login SDK's session (the type AlibcLogin.getSession() returns; the app never names it).
 * Filled from the stub_login_* string settings when the stand-in login succeeds.
 */
package com.ali.auth.third.core.model;

public class Session {

    public String nick;
    public String avatarUrl;
    public String openId;

    public Session() {
    }

    public Session(String nick, String avatarUrl, String openId) {
        this.nick = nick;
        this.avatarUrl = avatarUrl;
        this.openId = openId;
    }
}
