/*
 * Exercises the lock pipeline under Robolectric. MonitorSevice polls usage stats and starts or
 * stops LockScreenService for the package in front. LockScreenService puts one cover view into the
 * window manager and stops itself when a PIN, pattern or fingerprint matches. AppListener starts
 * the monitor at boot and can lock new packages. The helpers fake the foreground app through usage
 * stats, start the lock service for a package and read back the added cover views. Each test
 * begins with Bank installed and saved as locked.
 */
package com.solsaria.applock;

import static com.solsaria.applock.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.amnix.materiallockview.MaterialLockView;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;
import com.solsaria.applock.receiver.AppListener;
import com.solsaria.applock.service.LockScreenService;
import com.solsaria.applock.service.MonitorSevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Watching the front app, the lock screen, fingerprints and events. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * The locked app that most tests bring to the front or cover.
     */
    private static final String BANK = "com.example.bank";

    @Before
    public void installLockedBank() {
        TestSupport.install(BANK, "Bank");
        TestSupport.save(BANK, true, null, null, 0);
    }

    private static List<View> covers() {
        // Every view that LockScreenService added to the window manager; its size is the number of
        // covers on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static ServiceController<LockScreenService> lock(String packageName) {
        // Builds the service with a package_name extra and delivers one start command with start
        // id 1; callers chain more start commands to repeat it.
        return Robolectric.buildService(LockScreenService.class,
                new Intent().putExtra("package_name", packageName)).create().startCommand(0, 1);
    }

    private static void bringToFront(String packageName, long lastTimeUsed) {
        // Tests pass rising lastTimeUsed values (1, 2, 3), so the package from the latest call has
        // the newest use and counts as the one in front.
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                        .setLastTimeUsed(lastTimeUsed).build());
    }

    @Test
    public void monitorCoversLockedAppsInTheirLockTimeOnly() {
        TestSupport.install("com.example.news", "News");
        TestSupport.install("com.example.mail", "Mail");
        AppInfo mail = TestSupport.save("com.example.mail", true, null, null, 0);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Mail's lock window begins one hour from now and ends two hours from now, so the current
        // time lies outside it. The % 24 wraps late hours: at hour 23 the window is 0:00 to 1:00.
        mail.setLockTime((hour + 1) % 24, 0, (hour + 2) % 24, 0);
        Utility.saveAppInfo(app(), mail);

        bringToFront(BANK, 1);
        Robolectric.buildService(MonitorSevice.class).create().startCommand(0, 1);
        // Idling the main looper runs the monitor's posted checks; Bank is locked with no time
        // window, so a cover service starts for it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        assertEquals(BANK, started.getStringExtra("package_name"));

        // News has no saved entry, so leaving Bank must stop the cover service.
        bringToFront("com.example.news", 2);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        bringToFront("com.example.mail", 3);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Mail is locked but outside its lock window, so no new cover starts and the previous one
        // is stopped again.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void monitorStartsOnceAndStopsPollingWhenDestroyed() {
        TestSupport.install("com.example.news", "News");
        bringToFront(BANK, 1);
        ServiceController<MonitorSevice> monitor = Robolectric.buildService(MonitorSevice.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // A second start command must not register a second screen-on receiver.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
        monitor.destroy();
        // After destroy the receiver is gone, and even with a new app in front and 2 s of idling,
        // no service is started or stopped, so polling has ended.
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
        bringToFront("com.example.news", 2);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(shadowOf(app()).getNextStoppedService());
    }

    @Test
    public void repeatedStickyAndLauncherlessStartsLeaveAtMostOneCover() {
        TestSupport.save(app().getPackageName(), true, "2580", "1235", 2);
        // Removes the intent filter of Bank's main activity, leaving Bank with no launcher
        // activity.
        shadowOf(app().getPackageManager()).clearIntentFilterForActivity(new ComponentName(BANK, BANK + ".Main"));
        ServiceController<LockScreenService> controller = lock(BANK).startCommand(0, 2);
        // Two start commands on one service still give exactly one cover.
        assertEquals(1, covers().size());
        controller.destroy();
        assertTrue(covers().isEmpty());

        LockScreenService restarted = Robolectric.buildService(LockScreenService.class).create().get();
        // A null intent, as in a restart with no intent, makes the service stop itself without
        // adding a cover.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        assertTrue(covers().isEmpty());
    }

    @Test
    public void pinCoverTakesTheMasterPinOnly() {
        TestSupport.save(app().getPackageName(), true, "2580", "1235", 2);
        ServiceController<LockScreenService> controller = lock(BANK);
        View cover = covers().get(0);
        // The cover shows the app's label, and lock type 2 shows the PIN pad.
        assertEquals("Bank", ((TextView) cover.findViewById(R.id.app_title)).getText().toString());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.rl_pin).getVisibility());

        TestSupport.type(cover, "1111");
        // A wrong PIN shows the pin_wong toast and leaves the cover up; only the master PIN 2580
        // stops the service.
        assertEquals(app().getString(R.string.pin_wong), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        TestSupport.type(cover, "2580");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(covers().isEmpty());
    }

    @Test
    public void patternCoverTakesTheMasterPatternAndForgotSwitchesToPin() {
        TestSupport.save(app().getPackageName(), true, "2580", "1235", 1);
        ServiceController<LockScreenService> controller = lock(BANK);
        MaterialLockView pattern = covers().get(0).findViewById(R.id.pattern);
        // Patterns are given as digit strings; 1236 is rejected and the saved 1235 unlocks.
        TestSupport.draw(pattern, "1236");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        TestSupport.draw(pattern, "1235");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        lock(BANK);
        View cover = covers().get(0);
        // On a new cover, the forgot button hides the pattern and shows the PIN pad, where the
        // master PIN unlocks. The instance comes from getInstance because this controller was not
        // kept.
        cover.findViewById(R.id.forgot_pw).performClick();
        assertEquals(View.VISIBLE, cover.findViewById(R.id.rl_pin).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.pattern).getVisibility());
        TestSupport.type(cover, "2580");
        assertTrue(shadowOf(LockScreenService.getInstance()).isStoppedBySelf());
    }

    @Test
    public void customSettingsUnlockWithTheAppsOwnPin() {
        TestSupport.save(app().getPackageName(), true, "2580", "1235", 1);
        AppInfo bank = TestSupport.save(BANK, true, "7777", null, 2);
        bank.setIsCustomSettings(true);
        Utility.saveAppInfo(app(), bank);
        ServiceController<LockScreenService> controller = lock(BANK);
        View cover = covers().get(0);
        TestSupport.type(cover, "2580");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        TestSupport.type(cover, "7777");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void platformFingerprintUnlocks() {
        AndroidKeyStoreProvider.install();
        // The fingerprint feature, hardware and an enrolled finger are all faked so that the cover
        // shows its fingerprint row.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        TestSupport.save(app().getPackageName(), true, "2580", "1235", 1);
        ServiceController<LockScreenService> controller = lock(BANK);
        assertEquals(View.VISIBLE, covers().get(0).findViewById(R.id.ln_fingerprint).getVisibility());
        fingerprints.authenticationSucceeds();
        // The success callback arrives through the main looper, so it must be idled before the
        // service has stopped.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void samsungFingerprintUnlocksAndStopsAfterThreeFailures() {
        // With the manufacturer set to samsung, a registered Spass finger also shows the
        // fingerprint row.
        ShadowBuild.setManufacturer("samsung");
        new SpassFingerprint(app()).registerFinger(app(), () -> { });
        TestSupport.save(app().getPackageName(), true, "2580", "1235", 1);
        ServiceController<LockScreenService> controller = lock(BANK);
        View cover = covers().get(0);
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ln_fingerprint).getVisibility());
        for (int i = 0; i < 3; i++) {
            // Three failed touches show fingerprint_maximum_failed and leave the cover up; a new
            // cover after destroy accepts a good touch.
            SpassFingerprint.touchSensor(false);
        }
        assertEquals(app().getString(R.string.fingerprint_maximum_failed),
                ((TextView) cover.findViewById(R.id.fingerprint_title)).getText().toString());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        ServiceController<LockScreenService> again = lock(BANK);
        SpassFingerprint.touchSensor(true);
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
    }

    @Test
    public void bootStartsMonitorAndNewAppsAreLockedWhenAsked() {
        AppListener listener = new AppListener();
        // Boot completion starts MonitorSevice.
        listener.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MonitorSevice.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        TestSupport.install("com.example.mail", "Mail");
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail"));
        listener.onReceive(app(), added);
        // While notify_new_apps is off, a newly added package gets no saved entry.
        assertNull(TestSupport.saved("com.example.mail"));

        Utility.setSharePref(app(), "notify_new_apps", true);
        // With the flag on, the added package is saved as locked and a toast names it by its
        // label.
        listener.onReceive(app(), added);
        assertTrue(TestSupport.saved("com.example.mail").getIsLocked());
        assertEquals(String.format(app().getString(R.string.new_app_locked), "Mail"), ShadowToast.getTextOfLatestToast());

        TestSupport.save("com.example.mail", false, null, null, 0);
        // An add marked as replacing leaves the saved entry alone, so an updated app that was
        // unlocked stays unlocked.
        listener.onReceive(app(), new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        assertFalse(TestSupport.saved("com.example.mail").getIsLocked());
    }
}
