/*
 * Loads the signed-in account from the server and fills a shared user bean from the JSON reply.
 * One static instance is created on the first getInstance call, and the context, bean and
 * parameters from that call are used from then on. The base loader calls initDownloadTask to build
 * the request and onParseBean to map the reply. release clears the static, so the next getInstance
 * builds a fresh loader.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoader extends BeanNetLoader {

    private static AccountLoader mAccountLoader;

    private Context mContext;
    private LoadParam mLoadParam;
    private AccountLoader(Context context, Object bean, LoadParam loadParam){
        super(context, bean);
        mContext = context;
        mLoadParam= loadParam;

    }

    /**
     * Returns the existing instance when there is one, so the arguments only take effect on the
     * first call or on the first call after release.
     */
    public static AccountLoader getInstance(Context context, Object bean, LoadParam loadParam){
        if(mAccountLoader==null){
            mAccountLoader = new AccountLoader(context, bean, loadParam);
        }
        return mAccountLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask(){
        DownloadCheckTask downloadCheckTask = AccountTaskUrl.getAccountTask(mContext);
        // Every key/value pair in the stored LoadParam becomes a POST field; for example,
        // {user_id: 42} posts user_id=42.
        for (Map.Entry<String, String> entry : mLoadParam.getParams().entrySet()) {
            downloadCheckTask.addPostParams(entry.getKey(), entry.getValue());
        }
        return downloadCheckTask;
    }

    @Override
    public Object onParseBean(JSONObject object){
        // The object returned by get() is cast to CouponUser, updated in place and returned, so
        // whoever passed that bean sees the new values directly.
        CouponUser couponUser = (CouponUser)get();
        // getString and getInt throw JSONException on a missing key or a wrong type, so the first
        // failing field stops the fill; fields set before it keep their new values and the rest
        // keep their old ones.
        try{
            couponUser.setUser_id(object.getString("user_id"));
            couponUser.setName(object.getString("name"));
            couponUser.setSex(object.getInt("sex"));
            couponUser.setPhone(object.getString("phone"));
            couponUser.setIcon_url(object.getString("icon_url"));
            couponUser.setFriend_code(object.getString("friend_code"));
            couponUser.setBirthday(object.getString("birthday"));
            couponUser.setCreate_time(object.getString("create_time"));
            couponUser.setInvitation_code(object.getString("invitation_code"));
            couponUser.setQq_app_id(object.getString("qq_app_id"));
            couponUser.setWechat_app_id(object.getString("wechat_app_id"));
            couponUser.setUnionid(object.getString("unionid"));
            couponUser.setEasemob_password(object.getString("easemob_password"));
            couponUser.setAlim_pwd(object.getString("alim_pwd"));
            couponUser.setTaobao_id(object.getString("taobao_id"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return couponUser;
    }

    /**
     * Clearing the static makes the next getInstance build a new loader with new arguments.
     */
    public void release(){
        mContext = null;
        mAccountLoader = null;
        super.release();
    }

}
