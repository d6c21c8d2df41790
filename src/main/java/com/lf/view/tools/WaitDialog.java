/*
 * Keeps at most one WaitDialog per Context in a static map. show creates and registers a dialog if
 * needed, updates its text and whether it can be cancelled, and shows it unless it is already on
 * screen; cancel removes and dismisses it. The dismiss listener clears the entry too, but only
 * while the entry still points to this dialog. Text is applied both in onCreate and on each
 * setMessage, because the text view exists only after onCreate.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.lf.base.R;

import java.util.HashMap;

/**
 * 等待对话框：每个页面最多一个，show 弹出（已开着时只换文字），cancel 关闭
 */
public class WaitDialog extends Dialog {
    /**
     * An entry keeps its Context referenced until cancel or a dismiss removes it.
     */
    private static HashMap<Context, WaitDialog> mDialogs = new HashMap<>();

    private String mMessage;

    /**
     * @param message    提示文字
     * @param cancelable 能否按返回键关闭
     */
    public static void show(Context context, String message, boolean cancelable) {
        // No dialog is created, registered or shown for a finishing Activity.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        WaitDialog dialog = mDialogs.get(context);
        if (dialog == null) {
            dialog = new WaitDialog(context);
            mDialogs.put(context, dialog);
        }
        // Called again for a dialog already on screen, this only changes its text and whether the
        // back key can close it.
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void cancel(Context context) {
        WaitDialog dialog = mDialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private WaitDialog(final Context context) {
        super(context, R.style.BaseCommonDialog);
        // An outside touch never closes it; only cancel, or the back key when cancelable, does.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // 按返回键关闭的也不再记着
                if (mDialogs.get(context) == WaitDialog.this) {
                    // Without this, a later show would find a dismissed dialog in the map.
                    mDialogs.remove(context);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_wait);
        showMessage();
    }

    private void setMessage(String message) {
        mMessage = message;
        showMessage();
    }

    private void showMessage() {
        // Before onCreate has set the layout, this lookup finds nothing. The stored mMessage is
        // then shown by onCreate.
        TextView text = (TextView) findViewById(R.id.base_dialog_wait_text);
        if (text != null) {
            text.setText(mMessage);
        }
    }
}
