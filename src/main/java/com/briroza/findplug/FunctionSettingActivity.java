/*
 * Lets the user pick one of two mutually exclusive modes, set two separate jump switches, and open
 * the system screens for notification access, accessibility and the floating window. Each switch
 * state is stored in PlugSwitchManager under a string key. onCreate wires the listeners and clears
 * any stored mode that the current permissions or TopLeftView no longer support. onResume, both at
 * once and 500 ms later, reloads the jump switches and the three permission labels. Turning a mode
 * on goes through onActivityResult with a private request code, which checks every permission,
 * stores that mode as on and the other as off, and then asks TopLeftView to create its view.
 */
package com.briroza.findplug;

import android.annotation.TargetApi;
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

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;

import mobi.com.findcoupon_plug.R;

public class FunctionSettingActivity extends PlugBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The two jump switches are stored under spf_plug_switch_auto and spf_plug_switch_self.
     * refreshView reads them back from storage on every resume.
     */
    private SwitchCompat mSwitchAutoJump;
    private SwitchCompat mSwitchSelfJump;



    /**
     * The two mode switches are stored under spf_plug_auto and spf_plug_self. onActivityResult
     * sets at most one of these keys to true.
     */
    private SwitchCompat mSwitchAuto;
    private SwitchCompat mSwitchSelf;


    /**
     * These codes are only passed to onActivityResult directly from onClick and never to
     * startActivityForResult. They must differ from each other and from REQUEST_CODE.
     */
    private final int RESULT_FOR_ZD = 87899;
    private final int RESULT_FOR_SD = 98781;


    /**
     * These are the status labels for the notification-listener, accessibility and floating-window
     * rows, in that order, and refreshView rewrites them.
     */
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;


    /**
     * This code is only used to open the overlay-permission screen. The new state is shown by the
     * refresh in onResume, not by onActivityResult.
     */
    private static final int REQUEST_CODE = 1089;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);

        // setChecked calls made in code fire only onCheckedChanged. That is why the mode switches
        // also get a click listener, so that a user tap can be told apart from them.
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


        // The floating-window entry is only offered on OPPO or on API 23+
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            // Below KITKAT the window row is hidden, and checkPermission also counts the window
            // permission as granted there.
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        }else{
            // The empty branches leave the row visible. Only devices from KITKAT up to API 22 that
            // are not of this brand reach the hide call.
            if(Build.BRAND.equals("OPPO")){
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            }else{
                findViewById(R.id.layout_3).setVisibility(View.GONE);
            }

        }
        // The listener is set even when the row is GONE, but a GONE view receives no taps.
        findViewById(R.id.layout_3).setOnClickListener(this);

        // Below JELLY_BEAN_MR2 the notification row is hidden. Otherwise its caption is the brand
        // in upper case plus a suffix, so a brand of "abc" gives "ABC 适配".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        } else {

            TextView textView = (TextView) findViewById(R.id.tv_shipei);
            textView.setText(Build.BRAND.toUpperCase() + " 适配");

        }

        // A stored "on" is kept only if every permission holds and the TopLeftView instance
        // reports it is showing. Otherwise the flag is written back as false. The setChecked calls
        // here reach onCheckedChanged, which ignores these ids.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_auto")) {
            if (checkPermission() && TopLeftView.getInstance(this).isShowing()) {
                mSwitchAuto.setChecked(true);
            } else {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
            }
        } else {
            mSwitchAuto.setChecked(false);
        }

        // This is the same check as above, applied to the other mode and its key.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self")) {

            if (checkPermission() && TopLeftView.getInstance(this).isShowing()) {
                mSwitchSelf.setChecked(true);
            } else {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchSelf.setChecked(false);
            }
        } else {
            mSwitchSelf.setChecked(false);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two jump switches are persisted here. mSwitchAuto and mSwitchSelf are written
        // in onCreate, onClick and onActivityResult.
        if (buttonView.getId() == R.id.sc_switch_auto) {
            // The event value is the string "true" or "false".
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", isChecked);

            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_auto"), "" + isChecked);
        } else if (buttonView.getId() == R.id.sc_switch_self) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", isChecked);

            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"), "" + isChecked);
        }
    }
    /**
     * The Handler is created while the activity is built on the main thread, so the delayed
     * refresh runs on that thread.
     */
    Handler handler = new Handler();
    @Override
    protected void onResume() {
        // refreshView is run again 500 ms after resuming, so a permission change that shows up
        // shortly after return still reaches the labels. The direct call below covers the normal
        // case.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 500);

        refreshView();
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_1) {
            // This opens the system list of notification listeners through its action string. The
            // toast tells the user which entry to tick before pressing back.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
            Toast.makeText(FunctionSettingActivity.this, "勾选券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();

            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_sp");
        } else if (v.getId() == R.id.layout_2) {
            Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(accessibleIntent);
            Toast.makeText(FunctionSettingActivity.this, "勾选无障碍中，券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();

            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_fz");
        } else if (v.getId() == R.id.layout_3) {
            // API 23 and up opens the standard overlay screen, and older devices of the brand open
            // its vendor screen. On any other device nothing opens, but the toast and event are
            // still issued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            } else if(Build.BRAND.equals("OPPO")){
                applyOPPOPermission(this);
            }

            Toast.makeText(FunctionSettingActivity.this, "勾选券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();

            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_xf");
        } else if (v == mSwitchSelf || v == mSwitchAuto) {
            // Turning a mode on runs the RESULT_FOR_SD/ZD branch of onActivityResult, which turns it
            // on (and the other off) if every permission holds. Turning it off is stored at once.
            SwitchCompat mode = (SwitchCompat) v;
            // By the time onClick runs, the tap has already flipped the switch. If it is now on,
            // it is reset to off first, so a failed permission check leaves it off.
            if (mode.isChecked()) {
                mode.setChecked(false);
                onActivityResult(v == mSwitchSelf ? RESULT_FOR_SD : RESULT_FOR_ZD, RESULT_OK, null);
            } else {
                // Turning a mode off only clears its stored flag, and TopLeftView is not called
                // here.
                PlugSwitchManager.refreshSwitch(this, v == mSwitchSelf ? "spf_plug_self" : "spf_plug_auto", false);
            }
        }
    }

    /**
     * This reloads the jump switches from storage and sets each permission label. A granted
     * permission gets the plug_find_coupon_open text with the premission_setting_button_off
     * background. A missing one gets the close text with the button_on background.
     */
    private void refreshView() {
        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_auto")) {
            mSwitchAutoJump.setChecked(true);
        } else {
            mSwitchAutoJump.setChecked(false);
        }
        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_self")) {
            mSwitchSelfJump.setChecked(true);
        } else {
            mSwitchSelfJump.setChecked(false);
        }


        boolean check = CouponPlugManager.notificationListenerEnable(this);
        if (check) {


            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {

            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
        check = CouponPlugManager.isAccessibilitySettingsOn(this);
        if (check) {
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
        // The window label uses getAppOps alone, without the API and brand overrides in
        // checkPermission. So it can read closed on devices where checkPermission counts the
        // permission as granted, but that row is hidden there.
        check = CouponPlugManager.getAppOps(this);
        if (check) {
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
    }




    @TargetApi(Build.VERSION_CODES.M)
    private void requestAlertWindowPermission() {
        // The package URI makes the settings screen open directly on this app's entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }


    public void applyOPPOPermission(Context context) {
        // This starts an explicit component of the vendor security app and passes this package's
        // name as an extra. FLAG_ACTIVITY_NEW_TASK allows the start from any Context, not only an
        // Activity.
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }




    /**
     * The result is true only when all three checks pass. onCreate and onActivityResult use it to
     * decide whether a mode may be on.
     */
    private boolean checkPermission() {
        boolean notification = CouponPlugManager.notificationListenerEnable(this);
        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(this);
        boolean checkWindow = CouponPlugManager.getAppOps(this);

        // The floating-window permission only matters on OPPO or on API 23+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // For example, on API 21 with a different brand, checkWindow becomes true whatever
            // getAppOps returned.
            checkWindow = true;
        } else if (!Build.BRAND.equals("OPPO") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkWindow = true;
        }

        return notification && checkAccessibility && checkWindow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls from onClick arrive here with RESULT_OK and null data, and neither value is read
        // below.
        super.onActivityResult(requestCode, resultCode, data);

        // If the permissions fail, this branch changes neither the switches nor the stored flags,
        // so the switch reset in onClick stays.
        if (requestCode == RESULT_FOR_SD) {
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);

                mSwitchAuto.setChecked(false);
                mSwitchSelf.setChecked(true);


                // The window type is chosen by API level and brand. Below KITKAT and from API 23
                // up it is always TYPE_PHONE. From KITKAT to API 22 it is TYPE_PHONE for the brand
                // and TYPE_TOAST for others, so API 21 on another brand gives TYPE_TOAST.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if(Build.BRAND.equals("OPPO")){

                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        }else{
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                        }

                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }

                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }

            }

        } else if (requestCode == RESULT_FOR_ZD) {
            // This mirrors the branch above with the two keys and switches swapped, and it picks
            // the window type the same way.
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);

                mSwitchAuto.setChecked(true);
                mSwitchSelf.setChecked(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if(Build.BRAND.equals("OPPO")){

                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        }else{
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                        }
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }

                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
        }
    }
}
