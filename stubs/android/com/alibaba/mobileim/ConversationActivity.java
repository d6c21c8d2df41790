/*
 * Stand-in for the IM SDK's conversation list screen: a plain screen that says there are no messages.
 * Opened by IMKit.getConversationActivityIntent(); declared in the manifest.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lf.coupon.R;

public class ConversationActivity extends Activity {

    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.stub_conversation_title);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.stub_conversation_empty);
        setContentView(text);
    }
}
