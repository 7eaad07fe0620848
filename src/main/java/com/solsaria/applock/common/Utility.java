/*
 * Stores each app's AppInfo as a Java-serialized object in a file named after its package in the
 * app's files folder. getAppInfo first confirms that the package is installed, then reads that
 * file, and falls back to a new entry or null. saveAppInfo overwrites the same file. Boolean flags
 * and the APK folder path live in the Constant.SHARE_PRE_FILE preferences. The two permission
 * checks gate MainActivity.
 */
package com.solsaria.applock.common;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.data.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Storage of AppInfo entries and preferences, and the permission checks.
 */
public class Utility {

    /**
     * The saved entry of the package; when none is saved, a new one if create is set, else null.
     * Null for a package that is not installed.
     */
    public static AppInfo getAppInfo(Context context, String packageName, boolean create) {
        ApplicationInfo info;
        try {
            // Installation is checked first, so a saved file left behind by an uninstalled package
            // still yields null.
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e("not installed: " + packageName);
            return null;
        }
        File file = getAppInfoFile(context, packageName);
        if (file.exists()) {
            // Any read failure, such as a corrupt file or an incompatible class, is only logged
            // and falls through to the create-or-null result below.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (AppInfo) in.readObject();
            } catch (Exception e) {
                AppLog.e(e.toString());
            }
        }
        return create ? new AppInfo(context, info) : null;
    }

    public static void saveAppInfo(Context context, AppInfo appInfo) {
        // Opening the stream truncates any earlier file for the package; failures are logged and
        // the caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(getAppInfoFile(context, appInfo.getPackageName())))) {
            out.writeObject(appInfo);
        } catch (Exception e) {
            AppLog.e(e.toString());
        }
    }

    private static File getAppInfoFile(Context context, String packageName) {
        return new File(context.getFilesDir(), packageName);
    }

    public static boolean getSharePref(Context context, String key) {
        // An absent key reads as false, so every flag starts off.
        return context.getSharedPreferences(Constant.SHARE_PRE_FILE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setSharePref(Context context, String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getSharePref right after sees the new value.
        context.getSharedPreferences(Constant.SHARE_PRE_FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasUsageDataEnabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; a default or ignored mode reads as not enabled.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Folder for copied APKs, ending with a slash.
     */
    public static String getPath(Context context) {
        // Falls back to Constant.APK_PATH until another path is stored under PRE_PATH_KEY.
        return context.getSharedPreferences(Constant.SHARE_PRE_FILE, Context.MODE_PRIVATE)
                .getString(Constant.PRE_PATH_KEY, Constant.APK_PATH);
    }

    public static void createFolder(Context context) {
        File dir = new File(getPath(context));
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders of the path.
            dir.mkdirs();
        }
    }
}
