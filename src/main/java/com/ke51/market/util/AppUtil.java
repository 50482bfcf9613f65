/*
 * Checks whether a package is installed and starts the system installer for an apk file;
 * isAppExist is static, and installApk is reached through the lazily created get() instance.
 */
package com.ke51.market.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * 描述：应用工具（是否已安装、安装apk）
 */
public class AppUtil {

    private static AppUtil instance;

    private AppUtil() {
    }

    public static AppUtil get() {
        if (instance == null) {
            instance = new AppUtil();
        }
        return instance;
    }

    /**
     * 包名对应的应用是否已安装
     */
    public static boolean isAppExist(Context context, String packageName) {
        // A null context or an empty package name gives false without asking PackageManager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
            // next line means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开系统安装界面安装 filePath 的 apk。Android 7.0 起经 FileProvider（授权
     * "包名.fileprovider"）给出 content:// 地址。
     */
    public void installApk(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(context, "安装包不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
