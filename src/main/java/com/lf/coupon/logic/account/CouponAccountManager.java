/*
 * Keeps the app's single CouponUser and drives login, profile upload and logout around it. Login
 * starts either from a user id saved in the "coupon" preferences or from a Taobao session open id,
 * and both paths go through the shared AccountLoader. The result arrives as a broadcast on the
 * loader's action and is handled by mAccountBroadcastReceiver. On success that receiver saves the
 * user id and sends login_success, uploads nick and avatar if either is missing, logs in to IM,
 * requests activity messages and may bind an invite code. Receivers are registered once on the
 * application context, tracked by two flags, and removed on logout or release.
 */
package com.lf.coupon.logic.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.entry.EntryManager;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import java.util.HashMap;

/**
 * Single shared account state. The first context passed is kept and later cast to Activity for the
 * Taobao login dialog, so that first context must be an Activity. Logout uses the Activity it is given.
 */
public class CouponAccountManager {

    private static CouponAccountManager mCouponAccountManager;

    private Context mContext;
    private CouponUser mCouponUser; //登录的用户对象
    /**
     * Each flag stops its receiver from being registered twice and tells logout and release
     * whether there is one to unregister.
     */
    private boolean mAccountBroadcastInit; //是否初始化登录的广播
    private boolean mUploadBroadcastInit; //是否初始化用户信息同步的广播

    /**
     * Parameters handed to the loaders; each stays null until the matching login or upload path
     * builds it.
     */
    LoadParam mAccountLp =null;
    LoadParam mUploadLp =null;

    private CouponAccountManager(Context context){
        mContext = context;
        mCouponUser = new CouponUser();
    }

    /**
     * The first call fixes the context; later contexts are ignored until release clears the
     * static.
     */
    public static CouponAccountManager getInstance(Context context){
        if(mCouponAccountManager==null){
            mCouponAccountManager = new CouponAccountManager(context);
        }
        return mCouponAccountManager;
    }

    /**
     * 用户登录接口，使用本地保存的user id向后台登录；没有保存的user id时发出未登录广播。
     */
    public void login(){
        loginSelfServer();
    }


    /**
     * 用户登录
     */
    private void loginSelfServer(){
        // An empty saved id means no one is logged in; logout writes "" here.
        SharedPreferences sp =  mContext.getSharedPreferences("coupon", Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id","");
        if(!user_id.equals("")){
            // Receiver and LoadParam are set up only once, and the loader keeps the LoadParam from
            // the call that created it.
            if(!mAccountBroadcastInit) {
                mAccountLp = new LoadParam();
                mAccountLp.addParams("user_id", user_id);
                IntentFilter intentFilter = new IntentFilter(AccountLoader.getInstance(mContext, mCouponUser, mAccountLp).getAction());
                // Registered on the application context so the receiver is not bound to mContext's
                // lifetime.
                mContext.getApplicationContext().registerReceiver(mAccountBroadcastReceiver, intentFilter);
                mAccountBroadcastInit = true;
            }
            // Nothing is returned here; the outcome comes back through mAccountBroadcastReceiver.
            AccountLoader.getInstance(mContext, mCouponUser, mAccountLp).loadResource();
        }else{
            //发送未登录状态
            Intent intent = new Intent("not_login");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 淘宝登录
     */
    public void loginTaoBao(){
        // With a live Taobao session the login dialog is skipped.
        if (AlibcLogin.getInstance().isLogin()){

            // Already logged in to the backend: re-upload the profile only if nick or avatar is
            // empty, then stop.
            if(mCouponUser.getUser_id()!=null && mCouponUser.getUser_id().length() > 0){
                if(mCouponUser.getName()==null || mCouponUser.getName().length() <= 0
                        || mCouponUser.getIcon_url()==null || mCouponUser.getIcon_url().length() <= 0){
                    uploadUserInfo();
                }
                return;
            }

            // lp stays null when the receiver is already registered; AccountLoader.getInstance
            // then returns the existing loader with whatever LoadParam it was created with.
            LoadParam lp = null;
            if(!mAccountBroadcastInit) {
                lp = new LoadParam();
                lp.addParams("taobao_id",AlibcLogin.getInstance().getSession().openId);
                IntentFilter intentFilter = new IntentFilter(AccountLoader.getInstance(mContext, mCouponUser, lp).getAction());
                mContext.getApplicationContext().registerReceiver(mAccountBroadcastReceiver, intentFilter);
                mAccountBroadcastInit = true;
            }
            AccountLoader.getInstance(mContext, mCouponUser, lp).loadResource();
        }else {
            final AlibcLogin alibcLogin = AlibcLogin.getInstance();
            // The stored context is cast to Activity because the login dialog needs one.
            alibcLogin.showLogin((Activity)mContext, new AlibcLoginCallback() {
                @Override
                public void onSuccess() {
                    //登录成功
                    LoadParam lp = null;
                    // Runs the same steps as the logged-in branch, now that the session has an
                    // open id.
                    if(!mAccountBroadcastInit) {
                        lp = new LoadParam();
                        lp.addParams("taobao_id",AlibcLogin.getInstance().getSession().openId);
                        IntentFilter intentFilter = new IntentFilter(AccountLoader.getInstance(mContext, mCouponUser, lp).getAction());
                        mContext.getApplicationContext().registerReceiver(mAccountBroadcastReceiver, intentFilter);
                        mAccountBroadcastInit = true;
                    }
                    AccountLoader.getInstance(mContext, mCouponUser, lp).loadResource();
                }
                @Override
                public void onFailure(int code, String msg) {
                    //登录失败
                    Toast.makeText(mContext, "登录失败 ", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("login_fail");
                    mContext.sendBroadcast(intent);
                }
            });
        }
    }


    /**
     * 用户资料上传到后台
     */
    private void uploadUserInfo(){
        // mUploadLp is built only on the first upload, so later calls pass the same object holding
        // the user id, nick and avatar captured then.
        if(!mUploadBroadcastInit) {
            mUploadLp = new LoadParam();
            mUploadLp.addParams("user_id",mCouponUser.getUser_id());
            mUploadLp.addParams("name",AlibcLogin.getInstance().getSession().nick);
            mUploadLp.addParams("icon_url",AlibcLogin.getInstance().getSession().avatarUrl);
            IntentFilter intentFilter = new IntentFilter(UploadUserInfoLoader.getInstance(mContext, mCouponUser, mUploadLp).getAction());
            mContext.getApplicationContext().registerReceiver(mUploadBroadcastReceiver, intentFilter);
            mUploadBroadcastInit = true;
        }
        UploadUserInfoLoader.getInstance(mContext, mCouponUser, mUploadLp).loadResource();
    }

    /**
     * 获取用户信息对象
     * @return 用户信息对象
     */
    public CouponUser getCouponUser(){
        return mCouponUser;
    }

    /**
     * Logged in means user id, nick and avatar are all non-empty; an id with an empty name returns
     * false, which lets autoLogin try again.
     */
    public boolean isLogin(){
        if(mCouponUser.getUser_id()!=null && mCouponUser.getUser_id().length() > 0
                && mCouponUser.getName()!=null && mCouponUser.getName().length() > 0
                && mCouponUser.getIcon_url()!=null && mCouponUser.getIcon_url().length() > 0){
            //如果昵称和头像均存在，则认为账号是有效的登录状态
            return true;
        }
        return false;
    }

    /**
     * 自动登陆淘宝，如果淘宝已经登录过
     */
    public void autoLogin(){
        //淘宝登录过，用户没有登录
        if (AlibcLogin.getInstance().isLogin() && !isLogin()){
            // Reached only when Taobao is logged in but the account lacks id, nick or avatar;
            // loginTaoBao then either uploads the profile or loads the account.
            loginTaoBao();
        }
    }

    /**
     * 用户登出
     */
    public void loginOut(Activity context){
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Local state is cleared only in onSuccess; on failure the account, saved id and receivers
        // stay as they are.
        alibcLogin.logout(context, new LogoutCallback() {
            @Override
            public void onSuccess() {
                // Blanking the saved id makes the next login() broadcast not_login instead of
                // calling the server.
                SharedPreferences sp =  mContext.getSharedPreferences("coupon", Context.MODE_PRIVATE);
                sp.edit().putString("user_id","").commit();
                // The same CouponUser object is blanked rather than replaced, because the loaders
                // were created with this object.
                mCouponUser.setUser_id("");
                mCouponUser.setName("");
                mCouponUser.setSex(0);
                mCouponUser.setPhone("");
                mCouponUser.setIcon_url("");
                mCouponUser.setFriend_code("");
                mCouponUser.setBirthday("");
                mCouponUser.setCreate_time("");
                mCouponUser.setInvitation_code("");
                mCouponUser.setQq_app_id("");
                mCouponUser.setWechat_app_id("");
                mCouponUser.setUnionid("");
                mCouponUser.setEasemob_password("");
                mCouponUser.setTaobao_id("");

                Intent intent = new Intent("logout_success");
                mContext.sendBroadcast(intent);

                // Unregistering resets the flags so the next login registers the receivers again.
                if (mAccountBroadcastInit) {
                    mContext.getApplicationContext().unregisterReceiver(mAccountBroadcastReceiver);
                    mAccountBroadcastInit = false;
                }

                if (mUploadBroadcastInit) {
                    mContext.getApplicationContext().unregisterReceiver(mUploadBroadcastReceiver);
                    mUploadBroadcastInit = false;
                }
                // Releasing AccountLoader clears its static, so the next login builds a loader
                // with a new LoadParam.
                AccountLoader.getInstance(mContext, mCouponUser, mAccountLp).release();
                UploadUserInfoLoader.getInstance(mContext, mCouponUser, mUploadLp).release();

                //退出用户管理器中的用户
                UserManager.getInstance(mContext).logout();

                Toast.makeText(mContext, "退出登录成功 ", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int code, String msg) {
                //退出登录失败
                Toast.makeText(mContext, "退出登录失败 "+code+msg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("logout_fail");
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * Handles AccountLoader results; a baseloader_status of false, which is also the default when
     * the extra is missing, is treated as failure.
     */
    BroadcastReceiver mAccountBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("baseloader_status",false);//是否正常返回数据
            // Broadcasts whose action is not the account loader's are ignored.
            if(intent.getAction().equals(AccountLoader.getInstance(mContext, mCouponUser, mAccountLp).getAction())){
                if(status) {//登录成功
                    //初始化相关业务管理器的用户信息
                    EntryManager.getInstance(mContext).setUserId(mCouponUser.getUser_id());

                    SharedPreferences sp = mContext.getSharedPreferences("coupon", Context.MODE_PRIVATE);
                    Intent loginIntent = new Intent("login_success");
                    mContext.sendBroadcast(loginIntent);
                    // The server profile lacks a nick or avatar, so they are filled from the
                    // Taobao session.
                    if(mCouponUser.getName() == null || mCouponUser.getName().length() <= 0
                            || mCouponUser.getIcon_url()==null || mCouponUser.getIcon_url().length() <= 0){
                        uploadUserInfo();
                    }
                    //IM登录
                    User user = new User();
                    // IM login uses the backend user id and the alim password from the account
                    // reply.
                    user.setUser_id(mCouponUser.getUser_id());
                    user.setAlim_pwd(mCouponUser.getAlim_pwd());
                    UserManager.getInstance(mContext).setUser(user);
                    ImManager.getInstance().login();
                    //同步活动消息
                    SharedPreferences shp = mContext.getSharedPreferences("app_info",Context.MODE_PRIVATE);
                    // When no last_time is saved, a fixed default timestamp is sent instead.
                    String time = shp.getString("last_time","2017-08-17 00:00:00");
                    // Only spaces are encoded; a time with one space gets %20 in its place, and
                    // every other character is sent as it is.
                    time = time.replace(" ", "%20");//空格转义为%20
                    HashMap<String,String> map = new HashMap<>();
                    map.put("user_id",getInstance(mContext).getCouponUser().getUser_id());
                    map.put("time",time);
                    //同步数据发出请求
                    LastGetActivityMsgLoader.getInstance(mContext).loadWithParams(map);

                    //绑定邀请码
                    sp.edit().putString("user_id",mCouponUser.getUser_id()).commit();
                    String inviteCode = ApkUtil.getApkInfo(mContext);
                    String user_inviteCode= mCouponUser.getFriend_code();
                    // Binding runs only when the APK carries an invite code and the user has no
                    // friend code yet; the return ends the handler, which is its last step anyway.
                    if(inviteCode!=null && inviteCode.length() > 0) {
                        if (user_inviteCode == null || user_inviteCode.equals("")) {
                            BindInviteCodeLoader inviteCodeLoader = BindInviteCodeLoader.getInstance(mContext, getInstance(mContext).getCouponUser());
                            LoadParam lp = new LoadParam();
                            lp.addPostParams("code",inviteCode);
                            lp.addPostParams("user_id", getInstance(mContext).getCouponUser().getUser_id());
                            inviteCodeLoader.addLoadParam(lp);
                            inviteCodeLoader.loadResource();
                            return;
                        }
                    }
                }else{
                    Intent loginIntent = new Intent("login_fail");
                    mContext.sendBroadcast(loginIntent);
                }
            }
        }
    };

    /**
     * Turns the upload loader's result into an upload_success or upload_fail broadcast.
     */
    BroadcastReceiver mUploadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("baseloader_status",false);//是否正常返回数据
            if(intent.getAction().equals(UploadUserInfoLoader.getInstance(mContext, mCouponUser, mUploadLp).getAction())){
                if(status) {
                    Intent uploadIntent = new Intent("upload_success");
                    mContext.sendBroadcast(uploadIntent);
                }else{
                    Intent uploadIntent = new Intent("upload_fail");
                    mContext.sendBroadcast(uploadIntent);
                }
            }
        }
    };


    /**
     * Unlike logout, this keeps the saved user id and leaves Taobao and IM alone; it clears the
     * singleton so getInstance builds a new manager, and this old instance is left with mContext
     * and mCouponUser set to null.
     */
    public void release(){
        if (mAccountBroadcastInit) {
            mContext.getApplicationContext().unregisterReceiver(mAccountBroadcastReceiver);
            mAccountBroadcastInit = false;
        }
        if (mUploadBroadcastInit) {
            mContext.getApplicationContext().unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastInit = false;
        }
        AccountLoader.getInstance(mContext, mCouponUser, mAccountLp).release();
        UploadUserInfoLoader.getInstance(mContext, mCouponUser, mUploadLp).release();
        mCouponAccountManager = null; 
        mCouponUser = null;
        mContext = null;
    }
}
