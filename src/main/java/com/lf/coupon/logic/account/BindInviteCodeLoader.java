/*
 * Singleton loader that posts an invite-code binding request and parses the reply into the
 * CouponUser it was first created with. addLoadParam stores the parameters that the no-argument
 * loadResource then sends. initDownloadTask takes its request from AccountTaskUrl, and onParseBean
 * updates the user's friend_code.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;

import org.json.JSONObject;

/**
 * 给用户绑定邀请码。请求参数（POST 的 code、user_id）用 addLoadParam 给出，广播里带着它们；
 * 成功后把绑定的码记为 CouponUser 的 friend_code。
 */
public class BindInviteCodeLoader extends BeanNetLoader {

    private static BindInviteCodeLoader mBindInviteCodeLoader;

    private Context mContext;
    /**
     * Starts as an empty LoadParam rather than null, so loadResource can run before any
     * addLoadParam.
     */
    private LoadParam mLoadParam = new LoadParam();

    private BindInviteCodeLoader(Context context, Object bean) {
        super(context, bean);
        // The application context is kept, so the singleton holds no reference to the activity
        // that first created it.
        mContext = context.getApplicationContext();
    }

    /** 只有第一次调用的 bean 有效，之后返回同一个对象 */
    public static BindInviteCodeLoader getInstance(Context context, Object bean) {
        if (mBindInviteCodeLoader == null) {
            mBindInviteCodeLoader = new BindInviteCodeLoader(context, bean);
        }
        return mBindInviteCodeLoader;
    }

    /** 下次 loadResource 用的参数 */
    public void addLoadParam(LoadParam loadParam) {
        mLoadParam = loadParam;
    }

    @Override
    public void loadResource() {
        loadResource(mLoadParam);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return AccountTaskUrl.getBindInviteCodeTask(mContext);
    }

    @Override
    public Object onParseBean(JSONObject object) {
        CouponUser couponUser = (CouponUser) get();
        // If the reply has no friend_code, optString returns the user's current value, so the
        // field is left unchanged.
        couponUser.setFriend_code(object.optString("friend_code", couponUser.getFriend_code()));
        return couponUser;
    }
}
