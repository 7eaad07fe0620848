/*
 * Acts as the entry gate and the app list. onCreate sends the user to RequestPermissionActivity
 * until both the overlay and usage-data permissions are granted. It then sends them to
 * PinLockScreenActivity until this app's own saved entry holds a master PIN, and finishes in
 * either case. Otherwise it loads an AppInfo for each other installed package, shows them through
 * AppInfoAdapter, starts MonitorSevice and starts fingerprint registration when needed. Taps on a
 * row toggle and save its lock. The settings tap opens AppCustomSettingsActivity, and
 * onActivityResult swaps in the entry that screen saved. The static instance is set on each
 * onCreate.
 */
package com.solsaria.applock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.solsaria.applock.activity.AppCustomSettingsActivity;
import com.solsaria.applock.activity.PinLockScreenActivity;
import com.solsaria.applock.activity.RequestPermissionActivity;
import com.solsaria.applock.activity.SettingsActivity;
import com.solsaria.applock.adapter.AppInfoAdapter;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;
import com.solsaria.applock.fingerprint.IPssdFingerprintManager;
import com.solsaria.applock.fingerprint.PssdManager;
import com.solsaria.applock.service.MonitorSevice;

import java.util.ArrayList;

/**
 * Launcher and main screen: sends a new install through the permission and master PIN setup, then
 * lists the installed apps, each with its lock and its own settings.
 */
public class MainActivity extends AppCompatActivity implements AppInfoAdapter.OnItemListener {
    /**
     * Request code for the per-app settings screen; onActivityResult ignores any other code.
     */
    private static final int REQ_APP_SETTINGS = 1;

    /**
     * Assigned at the top of onCreate, before the redirect checks, so getInstance returns this
     * activity even when it finishes at once; it stays null until the first onCreate.
     */
    private static MainActivity mInstance;
    /**
     * Shared by the adapter, onClick and onActivityResult; entries are toggled or replaced in
     * place, so the adapter and this list must stay the same objects.
     */
    private ArrayList<AppInfo> mApps = new ArrayList<>();
    private AppInfoAdapter mAdapter;

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Permissions are checked before the PIN; finish and return leave no empty activity behind
        // and skip building the list.
        if (!Utility.hasOverlayPermission(this) || !Utility.hasUsageDataEnabled(this)) {
            startActivity(new Intent(this, RequestPermissionActivity.class));
            finish();
            return;
        }
        // Passing false for create means a missing saved entry yields null rather than a fresh
        // one; both null and an empty new PIN mean the master PIN was never set.
        AppInfo ownInfo = Utility.getAppInfo(this, getPackageName(), false);
        if (ownInfo == null || TextUtils.isEmpty(ownInfo.getNewPin())) {
            startActivity(new Intent(this, PinLockScreenActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // This app's own entry holds the master settings, so it is not listed.
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            if (!info.packageName.equals(getPackageName())) {
                // With create set, getAppInfo returns the saved entry or a new unsaved one, so
                // apps never toggled still get a row.
                mApps.add(Utility.getAppInfo(this, info.packageName, true));
            }
        }
        mAdapter = new AppInfoAdapter(this, mApps);
        mAdapter.setListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        // Runs on every full onCreate; when the service is already running, Android only delivers
        // another start command to it.
        startService(new Intent(this, MonitorSevice.class));

        IPssdFingerprintManager fingerprintManager = PssdManager.getInstance().getPssdFingerprintManager();
        // Registration is only attempted when a sensor exists and no finger is enrolled yet, so an
        // enrolled device is left alone.
        if (fingerprintManager.isFingerprintHardwareDetected() && !fingerprintManager.hasEnrolledFingerprints()) {
            fingerprintManager.registerFingerprint();
        }
    }

    @Override
    public void onClick(AppInfo appInfo, int type) {
        switch (type) {
            case AppInfoAdapter.TYPE_CLICK_LOCK:
            case AppInfoAdapter.TYPE_CLICK_ITEM_VIEW:
                // A tap on the lock button and a tap on the row both flip the lock; the entry is
                // written to disk at once and only its row is redrawn.
                appInfo.setIsLocked(!appInfo.getIsLocked());
                Utility.saveAppInfo(this, appInfo);
                mAdapter.notifyItemChanged(mApps.indexOf(appInfo));
                break;
            case AppInfoAdapter.TYPE_CLICK_SETTINGS:
                // The package name travels as the package_name extra, and the settings screen must
                // hand it back for onActivityResult to find the entry.
                Intent intent = new Intent(this, AppCustomSettingsActivity.class);
                intent.putExtra("package_name", appInfo.getPackageName());
                startActivityForResult(intent, REQ_APP_SETTINGS);
                break;
        }
    }

    @Override
    public void onCheckBoxChecked(AppInfo appInfo, boolean isChecked) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The entry is read again with create false, so only what the settings screen saved
        // replaces the list item, matched by package name. If nothing was saved, the list stays as
        // it was but is still handed to the adapter.
        if (requestCode == REQ_APP_SETTINGS && resultCode == RESULT_OK) {
            AppInfo saved = Utility.getAppInfo(this, intent.getStringExtra("package_name"), false);
            for (int i = 0; i < mApps.size(); i++) {
                if (saved != null && mApps.get(i).getPackageName().equals(saved.getPackageName())) {
                    mApps.set(i, saved);
                }
            }
            mAdapter.updateContents(mApps);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This single item gets no id; onOptionsItemSelected opens SettingsActivity for whatever
        // item is chosen.
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    public void handleSpassFingerprintRegistration() {
        // Only logs; no other step is taken here.
        AppLog.i("handle Spass Fingerprint Registration");
    }
}
