/*
 * Polls for the foreground app and shows or removes the lock overlay when it changes.
 * onStartCommand registers an AppListener for screen on and off and schedules mUpdateTimeTask on
 * mHandler. That task reads the current package through getCurrentApp and passes it to
 * addToStatistics, which reports whether it differs from the stored foreground name. On a change,
 * it starts LockScreenService for a locked app inside its lock time and stops it for any other
 * app. The task reposts itself until onDestroy removes it.
 */
package com.solsaria.applock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.common.MyApplication;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;
import com.solsaria.applock.receiver.AppListener;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MonitorSevice extends Service {
    private BroadcastReceiver mReceiver;
    /**
     * The last package seen by the polling loop; it stays null until the first non-empty name
     * arrives.
     */
    private String foreground = null;
    private Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start keeps the receiver and polling loop that are already running.
        if (mReceiver != null) {
            return START_STICKY;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new AppListener();
        registerReceiver(mReceiver, filter);
        // The first poll runs after half a second and later ones one second apart.
        mHandler.postDelayed(mUpdateTimeTask, 500);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void closeService() {
        stopSelf();
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            String currentAppPkgName = getCurrentApp();
            AppLog.e("mUpdateTimeTask:" + currentAppPkgName);
            boolean isChanged = addToStatistics(currentAppPkgName);
            // Acting only on a change covers a locked app once, when it comes to the front. After
            // an unlock, the overlay is not shown again while the same app stays in front.
            if (isChanged) {
                AppLog.e("app changed");
                AppInfo appInfo = Utility.getAppInfo(MonitorSevice.this, currentAppPkgName, false);
                if (appInfo != null && appInfo.getIsLocked() && appInfo.isOnLockTime()) {
                    Intent intent = new Intent(MonitorSevice.this, LockScreenService.class);
                    intent.putExtra("package_name", currentAppPkgName);
                    MyApplication.getContext().startService(intent);
                } else {
                    // Switching to any other app stops the lock service, which removes an overlay
                    // still shown for the previous app.
                    MyApplication.getContext().stopService(new Intent(MonitorSevice.this, LockScreenService.class));
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Returns the foreground app's package name, or null when usage stats give nothing. From
     * Lollipop it asks UsageStatsManager for daily stats over the last 1,000,000 ms (about 16.7
     * minutes), keys them by last-used time in a TreeMap and takes the latest. Two apps with the
     * same time keep only the one that comes later in the list. Before Lollipop it takes the
     * process name of the first running process.
     */
    private String getCurrentApp() {
        String currentApp = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            currentApp = tasks.get(0).processName;
        } else {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }
            }
        }
        return currentApp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e("onDestroy:");
        // Removing the callback stops the self-reposting task, and the receiver registered in
        // onStartCommand is unregistered. A restart broadcast is then sent.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        Intent intent = new Intent("com.smart.applock.RestartService");
        sendBroadcast(intent);
    }

    /**
     * Returns true only for a non-empty name that differs from the stored one, and stores it. The
     * sequence A, A, null, B yields true, false, false, true, and the null leaves A stored.
     */
    private boolean addToStatistics(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(foreground)) {
            foreground = packageName;
            return true;
        } else {
            return false;
        }
    }
}
