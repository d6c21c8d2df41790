/*
 * Narrows the requested permissions to those not yet granted; the check runs only on API 23 and
 * later. When none remain, or when there is no Activity to ask from, it answers at once. Otherwise
 * it adds a RequestFragment with no UI that starts the system request. The fragment builds the
 * refused list, removes itself and calls the callback once, clearing its reference first. A
 * fragment restored after its Activity is recreated has no fields set and removes itself without
 * calling anything.
 */
package com.lf.view.tools.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 申请运行时权限。都已允许（或 6.0 以下）时直接回调 onGetPermissions；
 * 否则弹出系统申请，全部允许回调 onGetPermissions，有被拒绝的回调 onRefusedPermissions（只含被拒绝的）。
 * 申请时 context 要是 Activity：用一个不显示的 Fragment 接收结果。
 */
public class PermissionHelper {
    private static final String FRAGMENT_TAG = "permission_helper";
    /**
     * Results that carry any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x0fe1;

    public interface PermissionCallBack {
        void onGetPermissions(ArrayList<String> permissions);

        void onRefusedPermissions(ArrayList<String> permissions);
    }

    public static void requestPermissions(Context context, ArrayList<String> permissions,
                                          PermissionCallBack callBack) {
        ArrayList<String> needs = new ArrayList<>();
        // Below API 23 permissions are granted at install, so needs stays empty and every
        // requested permission is reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needs.add(permission);
                }
            }
        }
        if (needs.isEmpty()) {
            // Reports the caller's full list, not only the ones that needed asking.
            callBack.onGetPermissions(permissions);
            return;
        }
        if (!(context instanceof Activity)) {
            // 没有页面就不能弹出申请
            callBack.onRefusedPermissions(needs);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // These fields are set directly and are not saved in a Bundle, which is why a restored
        // fragment finds them null.
        fragment.mPermissions = permissions;
        fragment.mNeeds = needs;
        fragment.mCallBack = callBack;
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG + System.identityHashCode(fragment))
                .commitAllowingStateLoss();
    }

    /**
     * 发出申请并接收结果，结束后移除自己
     */
    public static class RequestFragment extends Fragment {
        private ArrayList<String> mPermissions;
        private ArrayList<String> mNeeds;
        private PermissionCallBack mCallBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mNeeds == null) {
                // 页面重建后恢复出来的，原来的回调已不在
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Reached only when needs is non-empty, which only happens on API 23 and later, where
            // Fragment.requestPermissions exists.
            requestPermissions(mNeeds.toArray(new String[mNeeds.size()]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCallBack == null) {
                return;
            }
            ArrayList<String> refused = new ArrayList<>();
            // For example, CAMERA and LOCATION with results GRANTED and DENIED give refused =
            // [LOCATION]. A permission with no matching result also counts as refused.
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            // 用户直接关掉申请时 permissions 为空，算作拒绝
            if (permissions.length == 0) {
                refused.addAll(mNeeds);
            }
            // Clearing the reference before the call means a repeated result finds mCallBack null
            // and returns early.
            PermissionCallBack callBack = mCallBack;
            mCallBack = null;
            // The fragment manager is null once the fragment is detached, and removal is then
            // skipped.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (refused.isEmpty()) {
                // On success the full original list is reported, including permissions that were
                // already granted.
                callBack.onGetPermissions(mPermissions);
            } else {
                callBack.onRefusedPermissions(refused);
            }
        }
    }
}
