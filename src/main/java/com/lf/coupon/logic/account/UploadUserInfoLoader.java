/*
 * Holds one instance at a time. The first getInstance call fixes the bean and the parameters,
 * initDownloadTask turns every parameter into a POST field, and onParseBean updates that same bean
 * from the reply.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;

import org.json.JSONObject;

import java.util.Map;

/**
 * 把用户的昵称、头像上传到后台。参数（user_id、name、icon_url）在创建时给出，作为 POST 字段发送；
 * 成功后把后台保存的昵称、头像写回创建时给的 CouponUser。
 */
public class UploadUserInfoLoader extends BeanNetLoader {

    private static UploadUserInfoLoader mUploadUserInfoLoader;

    private Context mContext;
    private LoadParam mLoadParam;

    private UploadUserInfoLoader(Context context, Object bean, LoadParam loadParam) {
        super(context, bean);
        mContext = context;
        mLoadParam = loadParam;
    }

    /**
     * 只有第一次调用的参数有效，之后返回同一个对象，直到 release() 清掉它。
     */
    public static UploadUserInfoLoader getInstance(Context context, Object bean, LoadParam loadParam) {
        if (mUploadUserInfoLoader == null) {
            mUploadUserInfoLoader = new UploadUserInfoLoader(context, bean, loadParam);
        }
        return mUploadUserInfoLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = AccountTaskUrl.getUploadUserInfoTask(mContext);
        // Each key/value pair of the LoadParam becomes a POST field, copied in at the moment the
        // task is built.
        for (Map.Entry<String, String> entry : mLoadParam.getParams().entrySet()) {
            downloadCheckTask.addPostParams(entry.getKey(), entry.getValue());
        }
        return downloadCheckTask;
    }

    @Override
    public Object onParseBean(JSONObject object) {
        CouponUser couponUser = (CouponUser) get();
        // optString falls back to the current value when the reply lacks the key. For example, a
        // reply of {"name":"A"} sets name to A and leaves icon_url as it was.
        couponUser.setName(object.optString("name", couponUser.getName()));
        couponUser.setIcon_url(object.optString("icon_url", couponUser.getIcon_url()));
        return couponUser;
    }

    @Override
    public void release() {
        // Clearing the static field lets a later getInstance build a fresh loader with new
        // arguments instead of returning this one.
        mContext = null;
        mUploadUserInfoLoader = null;
        super.release();
    }
}
