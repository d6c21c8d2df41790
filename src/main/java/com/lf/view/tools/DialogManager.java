/*
 * Keeps one process-wide registry of CommonDialogs, keyed first by page Context and then by a
 * string id. onShow closes any dialog with the same id on that page, wires click callbacks onto
 * the mapped Views, then registers and shows the new dialog. Every close path, whether the dismiss
 * listener or onCancel, goes through remove, which drops an entry only if it still points to that
 * exact dialog. A page's entry stays in the map until its last dialog closes or onDestory runs.
 */
package com.lf.view.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按 页面 + 标识 管理对话框：onShow 弹出，onCancel 按标识关闭，onDestory 关闭页面的所有对话框
 */
public class DialogManager {
    /**
     * Created on the first getDialogManager call and shared after that.
     */
    private static DialogManager mDialogManager;
    /** 页面 → (标识 → 对话框)，对话框关闭后移除 */
    private HashMap<Context, HashMap<String, CommonDialog>> mDialogs = new HashMap<>();

    public static DialogManager getDialogManager() {
        if (mDialogManager == null) {
            mDialogManager = new DialogManager();
        }
        return mDialogManager;
    }

    private DialogManager() {
    }

    /**
     * 弹出以 view 为内容的对话框。同一页面上同一标识的对话框还开着时先关掉它。
     *
     * @param idAndContents view 里 id → 文字：这些 View 显示对应文字，点击时回调 listener；可为 null
     * @param dialogId      标识，关闭时用
     * @param listener      可为 null
     */
    public void onShow(Context context, View view, HashMap<Integer, String> idAndContents,
                       final String dialogId, final DialogClickListener listener) {
        // The old entry is removed before its dismiss fires, and the identity check in remove
        // stops a late dismiss callback from deleting the new entry put below.
        onCancel(context, dialogId);
        if (idAndContents != null && listener != null) {
            // One listener is shared by all mapped Views and reports which View was clicked
            // together with this dialog's id.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogItemClick(v, dialogId);
                }
            };
            // Clicks are wired only when both the map and the listener are given. Ids that the
            // View does not contain are skipped.
            for (Integer id : idAndContents.keySet()) {
                View v = view.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(onClickListener);
                }
            }
        }
        // Also sets the mapped texts and detaches view from any previous dialog.
        final CommonDialog dialog = new CommonDialog(context, idAndContents, view);
        HashMap<String, CommonDialog> dialogs = mDialogs.get(context);
        if (dialogs == null) {
            dialogs = new HashMap<>();
            mDialogs.put(context, dialogs);
        }
        dialogs.put(dialogId, dialog);
        // The back key, an outside touch and onCancel all end here, so the map keeps only dialogs
        // that are still open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                remove(context, dialogId, dialog);
            }
        });
        dialog.onShow();
    }

    /**
     * 关闭该页面上标识为 dialogId 的对话框，没有则什么都不做
     */
    public void onCancel(Context context, String dialogId) {
        HashMap<String, CommonDialog> dialogs = mDialogs.get(context);
        if (dialogs == null) {
            return;
        }
        CommonDialog dialog = dialogs.get(dialogId);
        if (dialog != null) {
            // Removed before dismissing, so the dismiss callback's own remove finds nothing left
            // to do.
            remove(context, dialogId, dialog);
            dialog.onCancel();
        }
    }

    /**
     * 页面销毁时关闭它的所有对话框
     */
    public void onDestory(Context context) {
        // The page map is detached first. Dismiss callbacks fired by the loop then find no map for
        // this page and return at once.
        HashMap<String, CommonDialog> dialogs = mDialogs.remove(context);
        if (dialogs != null) {
            for (CommonDialog dialog : new ArrayList<>(dialogs.values())) {
                dialog.onCancel();
            }
        }
    }

    private void remove(Context context, String dialogId, CommonDialog dialog) {
        HashMap<String, CommonDialog> dialogs = mDialogs.get(context);
        // 只移除这一个：同一标识可能已换成新的对话框
        if (dialogs != null && dialogs.get(dialogId) == dialog) {
            dialogs.remove(dialogId);
            // An empty page map is dropped so the Context is no longer held as a key.
            if (dialogs.isEmpty()) {
                mDialogs.remove(context);
            }
        }
    }
}
