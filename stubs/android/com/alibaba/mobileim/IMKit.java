/*
 * Stand-in for the IM SDK's kit object (the type com.my.m.im.ImManager.getIMKit() returns; the app never
 * names it). Its conversation intent opens the plain stand-in screen ConversationActivity.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

public class IMKit {

    private final Context mContext;
    private final String mUserId;

    /** @param userId the logged-in IM user, or null */
    public IMKit(Context context, String userId) {
        mContext = context.getApplicationContext();
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    /** 会话列表界面 */
    public Intent getConversationActivityIntent() {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_USER_ID, mUserId);
        return intent;
    }
}
