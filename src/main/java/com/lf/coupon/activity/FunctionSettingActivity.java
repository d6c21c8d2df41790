/*
 * Shows a settings screen for the coupon-finding plug-in. It has three permission rows
 * (notification listener, accessibility, overlay window), two "jump" switches saved straight to
 * PlugSwitchManager, and two find modes, auto and self, that exclude each other. Turning a mode on
 * goes through onActivityResult with RESULT_FOR_ZD or RESULT_FOR_SD, which commits it only when
 * checkPermission passes. It then saves both flags, sets both switches and has TopLeftView create
 * its floating view with a window type picked by OS version and brand. onCreate resets a saved
 * mode flag to false when permissions or the floating view are missing, and refreshView recomputes
 * every label from CouponPlugManager.
 */
package com.lf.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.TopLeftView;
import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseTitleActivity;

public class FunctionSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final int REQUEST_CODE = 1089;//1089 ALERT_WINDOW 权限开启

    /**
     * Mode switches bound to sc_auto and sc_self; they get both click and checked-change
     * listeners, but onCheckedChanged matches neither id, so their state is handled in onClick.
     */
    private SwitchCompat mSwitchAuto;
    private SwitchCompat mSwitchSelf;
    /**
     * Jump switches bound to sc_switch_auto and sc_switch_self; each toggle is written at once to
     * spf_plug_switch_auto or spf_plug_switch_self.
     */
    private SwitchCompat mSwitchAutoJump;
    private SwitchCompat mSwitchSelfJump;

    /**
     * Status labels for the notification-listener, accessibility and overlay rows, in that order.
     */
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;

    /**
     * Private request codes used only when onClick calls onActivityResult directly; ZD pairs with
     * the auto switch and SD with the self switch.
     */
    private final int RESULT_FOR_ZD = 87899;
    private final int RESULT_FOR_SD = 98781;

    /**
     * Created during activity construction on the UI thread, so the delayed refresh posted in
     * onResume runs on that thread too.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        mSwitchAutoJump = (SwitchCompat) findViewById(R.id.sc_switch_auto);
        mSwitchAutoJump.setOnCheckedChangeListener(this);
        mSwitchSelfJump = (SwitchCompat) findViewById(R.id.sc_switch_self);
        mSwitchSelfJump.setOnCheckedChangeListener(this);
        mSwitchAuto = (SwitchCompat) findViewById(R.id.sc_auto);
        mSwitchAuto.setOnCheckedChangeListener(this);
        mSwitchAuto.setOnClickListener(this);
        mSwitchSelf = (SwitchCompat) findViewById(R.id.sc_self);
        mSwitchSelf.setOnCheckedChangeListener(this);
        mSwitchSelf.setOnClickListener(this);
        mTv1 = (TextView) findViewById(R.id.tv_switch_1);
        mTv2 = (TextView) findViewById(R.id.tv_switch_2);
        mTv3 = (TextView) findViewById(R.id.tv_switch_3);
        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);

        // 根据手机系统和手机品牌动态设置要显示那个 layout_3 悬浮窗
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        }else {
            // The overlay row is kept on API 23 and up, and on OPPO from KitKat through API 22; on
            // every other device it is hidden. checkPermission uses the same split to treat the
            // window permission as granted.
            if (!Build.BRAND.equals("OPPO") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                findViewById(R.id.layout_3).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.layout_3).setOnClickListener(this);

        // 根据手机系统和手机品牌设置大标题
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR2){
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        } else {
            TextView shipei  = (TextView) findViewById(R.id.tv_shipei);
            // For example, a brand of "abc" shows "ABC 适配".
            shipei.setText(Build.BRAND.toUpperCase() +" 适配");
        }
        // A saved mode flag is kept only if all permissions pass and the floating view is showing;
        // otherwise the stored flag is reset to false so it agrees with the switch.
        if (PlugSwitchManager.getSwitch(FunctionSettingActivity.this,"spf_plug_auto")){
            if (checkPermission() && TopLeftView.getInstance(FunctionSettingActivity.this).isShowing()) {
                mSwitchAuto.setChecked(true);
            }else {
                PlugSwitchManager.refreshSwitch(this,"spf_plug_auto",false);
                mSwitchAuto.setChecked(false);
            }
        }else {
            mSwitchAuto.setChecked(false);
        }
        if (PlugSwitchManager.getSwitch(FunctionSettingActivity.this,"spf_plug_self")){
            if (checkPermission() && TopLeftView.getInstance(FunctionSettingActivity.this).isShowing()) {
                mSwitchSelf.setChecked(true);
            }else {
                PlugSwitchManager.refreshSwitch(this,"spf_plug_self",false);
                mSwitchSelf.setChecked(false);
            }
        }else {
            mSwitchSelf.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the jump switches are handled here; the new state is saved and logged as the string
        // "true" or "false".
        if (compoundButton.getId() == R.id.sc_switch_auto){
            PlugSwitchManager.refreshSwitch(FunctionSettingActivity.this, "spf_plug_switch_auto" , isChecked);
           DataCollect.getInstance(FunctionSettingActivity.this).addEvent(FunctionSettingActivity.this, App.string("statistics_find_robort_function_setting_auto"), isChecked+"");

        }else if (compoundButton.getId() == R.id.sc_switch_self){
            PlugSwitchManager.refreshSwitch(FunctionSettingActivity.this, "spf_plug_switch_self" , isChecked);
            DataCollect.getInstance(FunctionSettingActivity.this).addEvent(FunctionSettingActivity.this, App.string("statistics_find_robort_function_setting_self"), isChecked+"");
        }
    }

    @Override
    protected  void onResume(){
        // Labels are refreshed at once and a second time 500 ms later through the handler.
        handler.postDelayed(new  Runnable(){
            @Override
            public void run(){
                refreshView();
            }
        }, 500);
        refreshView();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_1){
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
            Toast.makeText(this, "勾选券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_sp");
        }else if (view.getId() == R.id.layout_2){
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
            Toast.makeText(this, "勾选无障碍中，券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_fz");
        }else if (view.getId() == R.id.layout_3){
            // On API 23 and up the overlay permission page opens for a result; on older OPPO
            // devices the vendor floating-window list opens; other older devices only get the
            // toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            }else if (Build.BRAND.equals("OPPO") ){
               applyOPPOPermission(FunctionSettingActivity.this);
            }
            Toast.makeText(this, "勾选券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_xf");

        }else if (view == mSwitchSelf || view == mSwitchAuto){
            // 打开找券方式：走 onActivityResult 里 RESULT_FOR_SD/ZD 的分支，权限都有时打开（并关掉另一种）；关闭时直接保存
            SwitchCompat mode = (SwitchCompat) view;
            if (mode.isChecked()) {
                // A click has already flipped the switch on by the time onClick runs, so it is
                // unset first and stays off if onActivityResult finds permissions missing.
                mode.setChecked(false);
                onActivityResult(view == mSwitchSelf ? RESULT_FOR_SD : RESULT_FOR_ZD, RESULT_OK, null);
            } else {
                PlugSwitchManager.refreshSwitch(this, view == mSwitchSelf ? "spf_plug_self" : "spf_plug_auto", false);
            }
        }

    }

    /**
     * Syncs the jump switches from storage, then sets each permission label: granted shows
     * plug_find_coupon_open on the "off" background, missing shows plug_find_coupon_close on the
     * "on" background.
     */
    private void refreshView() {
        if(PlugSwitchManager.getSwitch(FunctionSettingActivity.this,"spf_plug_switch_auto")) {
            mSwitchAutoJump.setChecked(true);
        }else {
            mSwitchAutoJump.setChecked(false);
        }
        if(PlugSwitchManager.getSwitch(FunctionSettingActivity.this,"spf_plug_switch_self")){
            mSwitchSelfJump.setChecked(true);
        }else {
            mSwitchSelfJump.setChecked(false);
        }
        if (CouponPlugManager.notificationListenerEnable(this)){
            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        }else {
            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(this);
        if (checkAccessibility){
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        }else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
        // This label always follows getAppOps, unlike checkPermission, which skips the overlay
        // check on devices where the row is hidden.
        boolean checkWindow = CouponPlugManager.getAppOps(this);
        if (checkWindow){
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        }else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
    }

    /**
     * Opens the overlay permission page for this package through a "package:" URI. The result
     * returns with REQUEST_CODE, which onActivityResult does not match, so only the refresh in
     * onResume shows the outcome.
     */
    private void requestAlertWindowPermission(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Starts a vendor security-center activity by explicit component name and passes this package
     * name. FLAG_ACTIVITY_NEW_TASK lets any Context start it, and startActivity throws
     * ActivityNotFoundException if the component is absent.
     */
    public void applyOPPOPermission(Context context) {

        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True only when the notification listener and accessibility service are on and overlay is
     * allowed. Below KitKat, or below API 23 on non-OPPO brands, the overlay check is skipped; for
     * example, a non-OPPO API 21 device with both services on passes even when getAppOps is false.
     */
    private boolean checkPermission(){
        boolean notification = CouponPlugManager.notificationListenerEnable(FunctionSettingActivity.this);
        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(FunctionSettingActivity.this);
        boolean checkWindow = CouponPlugManager.getAppOps(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){   //4.4 以下无悬浮窗权限
            checkWindow = true;
        }else if (!Build.BRAND.equals("OPPO") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            checkWindow = true;
        }
        if (!notification || !checkAccessibility || !checkWindow  ){
            return false;
        }else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_FOR_SD ){
            if (checkPermission()){
                PlugSwitchManager.refreshSwitch(this,"spf_plug_self",true);
                PlugSwitchManager.refreshSwitch(this,"spf_plug_auto",false);
                mSwitchAuto.setChecked(false);
                mSwitchSelf.setChecked(true);
                // From KitKat through API 22, non-OPPO devices get TYPE_TOAST; OPPO devices and
                // everything else get TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else{
                    TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
        }else if(requestCode == RESULT_FOR_ZD){
            if (checkPermission() ){
                PlugSwitchManager.refreshSwitch(this,"spf_plug_auto",true);
                PlugSwitchManager.refreshSwitch(this,"spf_plug_self",false);
                mSwitchAuto.setChecked(true);
                mSwitchSelf.setChecked(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else{
                    TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
        }
    }

}
