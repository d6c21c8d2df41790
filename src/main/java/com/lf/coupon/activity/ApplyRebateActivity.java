/*
 * Lets the user submit a Taobao order number for a rebate. A click validates the input, sends the
 * user id, Taobao id and order number through the ApplyRebateLoader singleton, and shows a wait
 * dialog. A receiver registered for the loader's action closes the dialog and shows either the
 * interpreted RebateRecord or a failure message. The receiver is registered in onCreate and
 * removed in onDestroy, so it lives as long as the activity.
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
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;

/**
 * 申请返利：输入的淘宝订单号用 ApplyRebateLoader 发给后台，结果显示在页面上
 */
public class ApplyRebateActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText mOrderNumEdit;
    private TextView mResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_rebate);
        setTitle(R.string.activity_applyrebate_title);

        mOrderNumEdit = (EditText) findViewById(R.id.apply_rebate_order_num);
        mResultText = (TextView) findViewById(R.id.apply_rebate_result);
        findViewById(R.id.apply_rebate_submit).setOnClickListener(this);

        // The filter matches only the action, so every broadcast from this loader updates this
        // page, including results of requests made elsewhere.
        registerReceiver(mReceiver, new IntentFilter(ApplyRebateLoader.getInstance(this).getAction()));
    }

    @Override
    public void onClick(View v) {
        // Input is trimmed, so whitespace-only input counts as empty and only shows a toast.
        String orderNum = mOrderNumEdit.getText().toString().trim();
        if (orderNum.length() == 0) {
            Toast.makeText(this, getString(R.string.activity_applyrebate_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        CouponUser user = CouponAccountManager.getInstance(this).getCouponUser();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", user.getUser_id());
        map.put("taobao_id", user.getTaobao_id());
        map.put("order_num", orderNum);
        // Hides the previous result until the new reply arrives.
        mResultText.setVisibility(View.GONE);
        WaitDialog.show(this, getString(R.string.activity_applywait), true);
        ApplyRebateLoader.getInstance(this).loadResource(null, map);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WaitDialog.cancel(ApplyRebateActivity.this);
            String text;
            try {
                // A missing status extra counts as failure; the server message follows a comma,
                // giving "failure text,server message".
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    RebateRecord record = (RebateRecord) ApplyRebateLoader.getInstance(ApplyRebateActivity.this).get();
                    text = getResultText(record);
                } else {
                    text = getString(R.string.activity_applyrebate_fail) + "," + intent.getStringExtra("message");
                }
            } catch (Exception e) {
                // Any exception while reading or interpreting the result, such as a failed cast,
                // shows the plain failure text instead.
                text = getString(R.string.activity_applyrebate_fail);
            }
            mResultText.setText(text);
            mResultText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 后台返回的记录带 msg_id 表示这个订单已经申请过，按它的状态说明；
     * 否则 status 为 0 或 1 是申请成功，其它是失败原因
     */
    private String getResultText(RebateRecord record) {
        // Worked cases: with msg_id set, order_status 6 and is_true 1, the result is the done
        // title plus the rebate-done text; order_status 2 with is_true 2 gives the failure title
        // plus the no-order text; order_status 3 leaves des empty, giving "failure title,".
        if (record.getMsg_id() != null && record.getMsg_id().length() > 0) {
            String title = getString(R.string.activity_applyrebate_fail);
            String des = "";
            int orderStatus = record.getOrder_status();
            if (orderStatus == 2 || orderStatus == 7 || orderStatus == 6) {
                if (record.getIs_true() == 2) {
                    des = getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                } else if (record.getIs_true() == 0) {
                    des = getString(R.string.fragment_rebate_tab_child_compare_order_text);
                } else if (orderStatus == 6) {
                    title = getString(R.string.activity_applyrebate_done);
                    des = getString(R.string.fragment_rebate_tab_rebatedone);
                } else {
                    des = getString(R.string.fragment_rebate_tab_child_waitrebate_text);
                }
            } else if (orderStatus == 4 || orderStatus == 8) {
                des = getString(R.string.layout_rebate_canceldes);
            }
            return title + "," + des;
        } else if (record.getStatus() == 1 || record.getStatus() == 0) {
            return getString(R.string.activity_applyrebate_success);
        }
        return record.getFailure_info();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
}
