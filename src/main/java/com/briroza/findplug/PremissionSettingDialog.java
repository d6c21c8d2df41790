/*
 * Permission settings dialog with rows for notification-listener access, accessibility, the
 * overlay window and an auto-jump switch. The constructor inflates the layout, hides rows the
 * device cannot use, binds the clicks, paints each row's state through refreshView and finally
 * wraps the view in a CommonDialog. The permission rows only open the matching system screen with
 * a toast, and refreshView re-reads every state, so it can be called again after the user returns.
 * The auto-jump row flips its stored switch and label at once. Closing and the overlay request
 * cast the context to Activity, so it must be one.
 */
package com.briroza.findplug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.CommonDialog;

import mobi.com.findcoupon_plug.R;

public class PremissionSettingDialog implements View.OnClickListener {
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv5;

    /**
     * Passed to startActivityForResult for the overlay screen; the host Activity sees it in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1089;
    private CommonDialog dialog;
    private View xmlLayout;
    private Context mContext;
    /**
     * Sent with the event logged by show(), so setTag must come before show(); empty by default.
     */
    private String tag = "";
    public PremissionSettingDialog(Context context) {
        this.mContext = context;
        xmlLayout = LayoutInflater.from(context).inflate(
                R.layout.dialog_premission_setting, null);
        xmlLayout.findViewById(R.id.layout_1).setOnClickListener(this);
        xmlLayout.findViewById(R.id.layout_2).setOnClickListener(this);
        // The overlay row stays only on KitKat and up when the device is OPPO or runs M or later,
        // the cases onClick can handle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            xmlLayout.findViewById(R.id.layout_3).setVisibility(View.GONE);
        } else {
            if (!Build.BRAND.equals("OPPO") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                xmlLayout.findViewById(R.id.layout_3).setVisibility(View.GONE);
            }
        }
        xmlLayout.findViewById(R.id.layout_3).setOnClickListener(this);
        xmlLayout.findViewById(R.id.layout_5).setOnClickListener(this);
        xmlLayout.findViewById(R.id.image_close).setOnClickListener(this);

        mTv1 = (TextView) xmlLayout.findViewById(R.id.tv_switch_1);
        mTv2 = (TextView) xmlLayout.findViewById(R.id.tv_switch_2);
        mTv3 = (TextView) xmlLayout.findViewById(R.id.tv_switch_3);
        mTv5 = (TextView) xmlLayout.findViewById(R.id.tv_switch_5);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //不支持4.3以下的读取
        xmlLayout.findViewById(R.id.layout_1).setVisibility(View.GONE);
        } else {
            // Brand "vivo" turns "机型" in the hint into "VIVO".
            TextView shipei = (TextView) xmlLayout.findViewById(R.id.tv_shipei);
            shipei.setText(shipei.getText().toString().replace("机型", Build.BRAND.toUpperCase()));
        }

        // Must run after the four TextViews are found above, since refreshView writes to all of
        // them.
        refreshView();

        DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("tj_premission_set"), "create");

        // Row 4 is only made visible on vivo devices; it has no click handler.
        if (Build.BRAND.toUpperCase().contains("VIVO")){
            xmlLayout.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
        }
        dialog = new CommonDialog(
                context, null, xmlLayout);
    }

    public void show(Activity context) {
        dialog.onShow();
        DataCollect.getInstance(context).addEvent(context,App.string("statistics_find_robort_premiss_dialog"), getTag());
    }

    public void cancel(Activity context) {
        dialog.onCancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_1) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            mContext.startActivity(intent);
            Toast.makeText(mContext, "勾选券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("tj_premission_set"), "click_sp");
        } else if (v.getId() == R.id.layout_2) {
            Intent accessibleIntent = new Intent(
                    "android.settings.ACCESSIBILITY_SETTINGS");
            mContext.startActivity(accessibleIntent);
            Toast.makeText(mContext, "勾选无障碍中，券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("tj_premission_set"), "click_fz");
        } else if (v.getId() == R.id.layout_3) {
            // M and later use the standard overlay screen, OPPO below M uses the ColorOS one; the
            // toast shows in both cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            } else if (Build.BRAND.equals("OPPO")) {
                applyOPPOPermission(mContext);
            }
            Toast.makeText(mContext, "勾选券券优惠券后按返回键即可。", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("tj_premission_set"), "click_xf");
        } else if (v.getId() == R.id.image_close) {
            // Needs mContext to be an Activity, else the cast throws.
            cancel((Activity) mContext);
        } else if (v.getId() == R.id.layout_5) {
            // Toggles the auto-jump switch and updates row 5 directly without refreshView, using
            // the same label and drawable pairing as refreshView.
            if (!PlugSwitchManager.getSwitch(mContext,"spf_plug_switch_auto")) {
                mTv5.setText(App.string("plug_find_coupon_open"));
                mTv5.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
                PlugSwitchManager.refreshSwitch(mContext,"spf_plug_switch_auto", true);
            } else {
                mTv5.setText(App.string("plug_find_coupon_close"));
                mTv5.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
                PlugSwitchManager.refreshSwitch(mContext,"spf_plug_switch_auto", false);
            }

        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The "package:" URI opens this app's own entry; the cast below requires mContext to be an
     * Activity.
     */
    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Each row follows one rule: when the check passes it shows the "plug_find_coupon_open" text
     * on the "premission_setting_button_off" drawable, otherwise the close text on the "on"
     * drawable.
     */
    public void refreshView() {
        boolean notify = CouponPlugManager.notificationListenerEnable(mContext);
        if (notify) {
            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(mContext);
        if (checkAccessibility) {
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        boolean checkWindow = CouponPlugManager.getAppOps(mContext);
        if (checkWindow) {
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        boolean autoJump = PlugSwitchManager.getSwitch(mContext,"spf_plug_switch_auto");
        if (autoJump) {
            mTv5.setText(App.string("plug_find_coupon_open"));
            mTv5.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv5.setText(App.string("plug_find_coupon_close"));
            mTv5.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
    }


    /**
     * Opens the ColorOS floating-window list by explicit component, passing this package name so
     * it can find the app's entry.
     */
    public void applyOPPOPermission(Context context) {
            Intent intent = new Intent();
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
            intent.putExtra("packageName", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
