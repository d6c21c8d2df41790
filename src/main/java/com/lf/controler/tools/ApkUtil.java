/*
 * Static package helpers: a check that a package is installed, made through PackageManager, and a
 * reader for the comment stored in this app's installed APK zip.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.zip.ZipFile;

/**
 * 安装包相关的工具。
 */
public class ApkUtil {

    /** 是否安装了包名为 packageName 的应用 */
    public static boolean isInstall(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info; only NameNotFoundException maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打包时写进安装包的信息（邀请码）：安装包 zip 文件的注释，没有则返回 null。
     */
    public static String getApkInfo(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            // Opening the APK as a zip reads its end record, where the archive comment is kept;
            // any I/O or format error gives null.
            zipFile = new ZipFile(apkPath);
            String comment = zipFile.getComment();
            // A comment made only of whitespace counts as none; otherwise the surrounding
            // whitespace is trimmed off.
            if (comment == null || comment.trim().length() == 0) {
                return null;
            }
            return comment.trim();
        } catch (Exception e) {
            return null;
        } finally {
            // Closed in finally, so the file is released on every path, including the early
            // return.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
