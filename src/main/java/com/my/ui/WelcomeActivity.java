/*
 * Welcome screen that, on creation, picks the next activity from the build's code name, starts
 * entry loading and login, prefetches hot search words and asks for storage and phone permissions.
 * A receiver registered in onCreate and unregistered in onDestroy reacts to two kinds of
 * broadcast. Entry broadcasts for id 31 show or hide the skip button. Login broadcasts mark the
 * "login" progress step done and, on success, start income and activity-message loads for the
 * user. Refusing permissions records an event and closes the screen.
 */
package com.my.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.lf.coupon.logic.goods.SearchHotWordsLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.activity.BaseWelcomeActivity;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseWelcomeActivity implements PermissionHelper.PermissionCallBack {

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (EntryManager.getInstance(WelcomeActivity.this).getAction().equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                // This is a substring match, so an id such as "131" also passes, but the list read
                // back is always the one stored under "31".
                if (!TextUtils.isEmpty(id) && id.contains("31")) {
                    ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get("31");
                    // The skip button shows only while entry 31 has at least one item; an empty
                    // list hides it.
                    if (entries.size() == 0) {
                        findViewById(R.id.welcome_text_skip).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.welcome_text_skip).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Only login_success starts the user's loads; login_fail and not_login fall
                // through and just advance the progress step.
                if (intent.getAction().equals("login_success")) {
                    IncomeLoader.getInstance(WelcomeActivity.this).setUserId(CouponAccountManager.getInstance(WelcomeActivity.this).getCouponUser().getUser_id());
                    IncomeLoader.getInstance(WelcomeActivity.this).loadResource();
                    SharedPreferences sp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                    // The default applies when no last_time has been saved yet. Each space is then
                    // turned into %20, so "a b" is sent as "a%20b" in the request params.
                    String time = sp.getString("last_time", "2017-08-17 00:00:00");
                    time = time.replace(" ", "%20");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", CouponAccountManager.getInstance(WelcomeActivity.this).getCouponUser().getUser_id());
                    params.put("time", time);
                    LastGetActivityMsgLoader.getInstance(WelcomeActivity.this).loadWithParams(params);
                }
                // Any login result (success, failure, not logged in) completes the login step
                loadProgressDone("login");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShortTime(3000);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_welcome);
        SoftwareData.userOpen(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("uri", getIntent().getStringExtra("uri"));
        // A code name of "baicai" routes to NewMainActivity and any other value to MyMainActivity.
        // Both receive the incoming "uri" extra, which is null when the launching intent has none.
        if (getString(com.lf.coupon.R.string.code_name).equals("baicai")) {
            setGoToClass("com.lf.coupon.activity.NewMainActivity", bundle);
        } else {
            setGoToClass("com.my.coupon.MyMainActivity", bundle);
        }
        DataCollect.getInstance(App.mContext).onceEvent(this, "new_user");
        EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(this).getAction());
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_fail");
        intentFilter.addAction("not_login");
        // Both the receiver and the "login" step are set up before login() is called. That way the
        // result broadcast is heard and has an existing step to complete.
        registerReceiver(mReceiver, intentFilter);
        addLoadProgressName("login");
        CouponAccountManager.getInstance(this).login();

        LoadParam params = new LoadParam();
        params.addParams("appKey", App.string("appkey"));
        SearchHotWordsLoader.getInstance(this).loadResource(params);
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        PermissionHelper.requestPermissions(this, permissions, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataCollect.getInstance(this).onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataCollect.getInstance(this).onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registerReceiver in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver);
    }

    /**
     * Click handler for the skip button; it moves on to the next screen at once without waiting
     * for loads.
     */
    public void skip(View v) {
        goToNext();
    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {

    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
        // The refusal is logged before finish() so the event is recorded even though the app
        // closes.
        DataCollect.getInstance(this).addEvent(this, "permissions_refused");
        finish();
    }
}
