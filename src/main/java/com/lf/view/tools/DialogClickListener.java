package com.lf.view.tools;

import android.view.View;

/**
 * DialogManager 弹出的对话框中，文字表里的 View 被点击时回调
 */
public interface DialogClickListener {
    /**
     * @param v        被点击的 View
     * @param dialogId 对话框的标识（onShow 时给的 tag）
     */
    void onDialogItemClick(View v, String dialogId);
}
