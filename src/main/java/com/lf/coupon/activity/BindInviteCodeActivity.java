/*
 * Binds an invite code to the current user, either from the "invite_code" extra right away or from
 * the input field on submit. bind records the code in mCode, fills a LoadParam with POST code and
 * user_id, shows a wait dialog and starts the shared BindInviteCodeLoader. The receiver registered
 * in onCreate listens on the loader's action and matches the broadcast's "code" against mCode. It
 * then closes the dialog and either reports success and finishes, or shows the server message. The
 * receiver is registered before the automatic bind so that bind's reply can be received, and
 * onDestroy unregisters it.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.BindInviteCodeLoader;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseTitleActivity;

/**
 * 绑定邀请码：带 "invite_code" 打开时（剪切板里的邀请口令）直接绑定这个码，否则绑定输入的码。
 * 成功时 BindInviteCodeLoader 已把它记为用户的 friend_code，这里发出 "bind_invitecode_success"。
 */
public class BindInviteCodeActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText mCodeEdit;
    /** 正在绑定的码 */
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_invite_code);
        setTitle(R.string.activity_bindinvite_title);

        mCodeEdit = (EditText) findViewById(R.id.bind_invite_code_input);
        findViewById(R.id.bind_invite_code_submit).setOnClickListener(this);

        CouponUser user = CouponAccountManager.getInstance(this).getCouponUser();
        // The loader is a singleton that keeps the user object from its first getInstance call
        // only; its action names the broadcast it sends when a request ends.
        registerReceiver(mReceiver, new IntentFilter(BindInviteCodeLoader.getInstance(this, user).getAction()));

        String code = getIntent().getStringExtra("invite_code");
        // A non-empty code from the intent is shown in the field and bound without waiting for a
        // tap; a null or empty one leaves the field for manual entry.
        if (code != null && code.length() > 0) {
            mCodeEdit.setText(code);
            bind(code);
        }
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are trimmed, so a field of only spaces counts as empty and gets the
        // empty-input toast instead of a request.
        String code = mCodeEdit.getText().toString().trim();
        if (code.length() == 0) {
            Toast.makeText(this, getString(R.string.activity_bindinvite_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        bind(code);
    }

    private void bind(String code) {
        // Stored before the request starts so the receiver can tell this page's reply from other
        // requests made on the same loader.
        mCode = code;
        CouponUser user = CouponAccountManager.getInstance(this).getCouponUser();
        LoadParam lp = new LoadParam();
        lp.addPostParams("code", code);
        lp.addPostParams("user_id", user.getUser_id());
        BindInviteCodeLoader loader = BindInviteCodeLoader.getInstance(this, user);
        // addLoadParam replaces the loader's pending parameters, so the following loadResource
        // sends exactly this code and user_id.
        loader.addLoadParam(lp);
        WaitDialog.show(this, getString(R.string.fragment_myaccount_wait), true);
        loader.loadResource();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只处理这个页面发出的请求（登录时按安装包里的码自动绑定也用同一个 loader）
            if (mCode == null || !mCode.equals(intent.getStringExtra("code"))) {
                return;
            }
            WaitDialog.cancel(BindInviteCodeActivity.this);
            if (intent.getBooleanExtra("baseloader_status", false)) {
                sendBroadcast(new Intent("bind_invitecode_success"));
                Toast.makeText(BindInviteCodeActivity.this, getString(R.string.activity_bindinvite_success), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A null or empty server message falls back to the generic failure text, and the
                // page stays open so another code can be tried.
                String message = intent.getStringExtra("message");
                Toast.makeText(BindInviteCodeActivity.this,
                        message != null && message.length() > 0 ? message : getString(R.string.activity_bindinvite_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered against a destroyed activity.
        unregisterReceiver(mReceiver);
    }
}
