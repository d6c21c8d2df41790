/*
 * Wraps a caller-supplied View in a Dialog styled by R.style.BaseCommonDialog, first writing the
 * mapped texts into matching TextViews and detaching the View from any earlier parent so one View
 * can serve several dialogs. onShow and onCancel only act when the open state would change, so
 * repeated calls do nothing. The package-private dismiss hook lets DialogManager learn of every
 * close, however it happens.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.base.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 以一个 View 为内容的居中对话框（无标题、透明底、背景变暗）
 */
public class CommonDialog {
    /**
     * Kept only so onShow can check whether an Activity is finishing.
     */
    private Context mContext;
    private Dialog mDialog;

    /**
     * @param idAndContents 内容里 id → 文字，给这些 TextView 设置文字；可为 null
     * @param view          对话框的内容
     */
    public CommonDialog(Context context, HashMap<Integer, String> idAndContents, View view) {
        mContext = context;
        // Ids that are absent from the View, or that name a non-TextView such as an ImageView, are
        // skipped without error.
        if (idAndContents != null) {
            for (Map.Entry<Integer, String> entry : idAndContents.entrySet()) {
                View v = view.findViewById(entry.getKey());
                if (v instanceof TextView) {
                    ((TextView) v).setText(entry.getValue());
                }
            }
        }
        // 同一个 View 再次弹出时要先从上一个对话框中拿下来
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mDialog = new Dialog(context, R.style.BaseCommonDialog);
        mDialog.setContentView(view);
        // Touching outside closes the dialog, and that close also reaches the dismiss listener.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void onShow() {
        // 页面已经关闭时不再弹出
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // A second onShow while the dialog is open changes nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void onCancel() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /** DialogManager 用来得知对话框已关闭（包括按返回键、点外面） */
    void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // A Dialog holds one dismiss listener, so this replaces any listener set earlier.
        mDialog.setOnDismissListener(listener);
    }
}
