/*
 * Restarts the app-watching MonitorSevice on screen on, screen off and boot, and marks newly
 * installed apps as locked. Screen events start the monitor only when isMyServiceRunning finds no
 * running service with its class name, while boot starts it without that check. Calling
 * startService on a service that is already running delivers another onStartCommand, and
 * MonitorSevice ignores that once its receiver exists. For a fresh install it reads the package
 * name from the intent data, loads that app's AppInfo, marks it locked, saves it through Utility
 * and shows a toast with the app's name, unless the notify_new_apps preference is off.
 */
package com.solsaria.applock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;
import com.solsaria.applock.service.MonitorSevice;

public class AppListener extends BroadcastReceiver {
    public AppListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.d("action:" + action);
        if (TextUtils.isEmpty(action)) {
            AppLog.e("action is null");
            return;
        }
        // Screen on and off start the monitor only when no instance is found.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AppLog.e("ACTION_SCREEN_ON");
            if (!isMyServiceRunning(context, MonitorSevice.class)) {
                Intent service = new Intent(context, MonitorSevice.class);
                context.startService(service);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppLog.e("ACTION_SCREEN_OFF");
            if (!isMyServiceRunning(context, MonitorSevice.class)) {
                Intent service = new Intent(context, MonitorSevice.class);
                context.startService(service);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Boot starts the monitor without the running check, since no service instance
            // survives a reboot.
            Intent service = new Intent(context, MonitorSevice.class);
            context.startService(service);
        } else if (Intent.ACTION_INSTALL_PACKAGE.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // When notify_new_apps is false, nothing is saved and no toast is shown.
            if (!Utility.getSharePref(context, "notify_new_apps")) {
                AppLog.e("not notify new app");
                return;
            }
            // An update of an installed app keeps the lock state that the user chose.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // The data URI has the form package:<name>, so its scheme-specific part is the bare
            // name; for example, package:com.example.mail gives com.example.mail.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            AppLog.d("packageName:" + packageName);
            AppInfo newAppInstall = Utility.getAppInfo(context, packageName, true);
            newAppInstall.setIsLocked(true);
            Utility.saveAppInfo(context, newAppInstall);
            Toast.makeText(context, String.format(context.getString(R.string.new_app_locked), newAppInstall.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the fully qualified class name with each service that ActivityManager reports.
     * Integer.MAX_VALUE asks for the whole list rather than a capped number.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
