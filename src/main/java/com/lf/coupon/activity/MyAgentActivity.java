/*
 * Shows the current user's invitation code on a titled page. The code is read once in onCreate
 * from the locally held CouponUser, so the text does not change while the page stays open.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.my.ui.BaseTitleActivity;

/**
 * 我的代理：有邀请码（invitation_code）的用户是代理，这里显示他的邀请码
 */
public class MyAgentActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_agent);
        setTitle(R.string.activity_myagent_title);

        TextView codeText = (TextView) findViewById(R.id.my_agent_code);
        codeText.setText(CouponAccountManager.getInstance(this).getCouponUser().getInvitation_code());
    }
}
