/*
 * Binds a phone number to the current user's account, or replaces an existing one. onCreate picks
 * the mode from whether the "change" extra is present, adjusts the title, the hint and the
 * old-number line, and registers a receiver on BindPhoneLoader's action. onClick sends user_id,
 * phone and, in change mode, change=1 through the shared loader, and remembers the number in
 * mPhone. The receiver only acts on broadcasts whose "phone" extra equals mPhone. It then either
 * stores the number on the CouponUser and finishes, or shows the error. onDestroy unregisters the
 * receiver.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.R;
import com.lf.coupon.logic.account.BindPhoneLoader;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;

/**
 * 绑定手机号：输入的号码绑定到后台的账号，成功后记在 CouponUser 里。
 * 带 "change" 打开时是更换：显示原来的号码，新号码替换它。
 */
public class BindPhoneActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText mPhoneEdit;
    private boolean mIsChange;
    /** 正在绑定的号码 */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mPhoneEdit = (EditText) findViewById(R.id.bind_phone_input);
        findViewById(R.id.bind_phone_submit).setOnClickListener(this);

        // Only presence matters: any non-null value, even an empty string, selects change mode.
        mIsChange = getIntent().getStringExtra("change") != null;
        if (mIsChange) {
            setTitle(R.string.activity_bindphone_change_title);
            TextView oldText = (TextView) findViewById(R.id.bind_phone_old);
            // The old number comes from the locally held CouponUser, which the success branch of
            // the receiver updates.
            oldText.setText(getString(R.string.activity_bindphone_old,
                    CouponAccountManager.getInstance(this).getCouponUser().getPhone()));
            oldText.setVisibility(View.VISIBLE);
            mPhoneEdit.setHint(R.string.activity_bindphone_new_hint);
        } else {
            setTitle(R.string.activity_bindphone_title);
        }

        registerReceiver(mReceiver, new IntentFilter(BindPhoneLoader.getInstance(this).getAction()));
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so input of only spaces is rejected with the empty-input toast and no request
        // is sent.
        String phone = mPhoneEdit.getText().toString().trim();
        if (phone.length() == 0) {
            Toast.makeText(this, getString(R.string.activity_bindphone_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved so the receiver can ignore broadcasts for other numbers. For example, if 111 is
        // submitted and then 222, the reply for 111 no longer matches and is dropped.
        mPhone = phone;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
        params.put("phone", phone);
        if (mIsChange) {
            // The key is only added in change mode; a first binding leaves it out entirely.
            params.put("change", "1");
        }
        WaitDialog.show(this, getString(R.string.fragment_myaccount_wait), true);
        BindPhoneLoader.getInstance(this).loadWithParams(params);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no "phone" extra or a different number is ignored, and the wait
            // dialog keeps showing.
            if (mPhone == null || !mPhone.equals(intent.getStringExtra("phone"))) {
                return;
            }
            WaitDialog.cancel(BindPhoneActivity.this);
            if (intent.getBooleanExtra("baseloader_status", false)) {
                CouponUser user = CouponAccountManager.getInstance(BindPhoneActivity.this).getCouponUser();
                // The local user takes the number that was sent in the request, not a value read
                // from the reply.
                user.setPhone(mPhone);
                Toast.makeText(BindPhoneActivity.this, getString(R.string.activity_bindphone_success), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A null or empty server message falls back to the generic failure text, and the
                // page stays open for another try.
                String message = intent.getStringExtra("message");
                Toast.makeText(BindPhoneActivity.this,
                        message != null && message.length() > 0 ? message : getString(R.string.activity_bindphone_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver);
    }
}
