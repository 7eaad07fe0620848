/*
 * Drives MainActivity and its redirects under Robolectric. A fresh install goes to
 * RequestPermissionActivity, which hides the rows for granted permissions and returns to
 * MainActivity on resume once both are granted. With permissions but no master PIN, PIN setup
 * opens. With a saved master entry, the tests check the app list, lock toggling, the per-app
 * settings round trip and the menu. The last test checks that a Samsung device without an enrolled
 * finger is made to register one.
 */
package com.solsaria.applock;

import static com.solsaria.applock.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.solsaria.applock.activity.AppCustomSettingsActivity;
import com.solsaria.applock.activity.PinLockScreenActivity;
import com.solsaria.applock.activity.RequestPermissionActivity;
import com.solsaria.applock.activity.SettingsActivity;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;
import com.solsaria.applock.fingerprint.PssdManager;
import com.solsaria.applock.service.MonitorSevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The launcher, the app list and Samsung fingerprint registration. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String nextActivity(Activity activity) {
        // Pops the next activity started by the given one and gives its class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallAsksForPermissionsUntilBothAreGranted() {
        // No permission is granted yet, so MainActivity redirects and finishes.
        Activity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(RequestPermissionActivity.class.getName(), nextActivity(main));
        assertTrue(main.isFinishing());

        // In these calls the first flag is the overlay permission and the second is usage data:
        // with overlay only, the overlay row hides and the usage row stays.
        TestSupport.grantPermissions(true, false);
        ActivityController<RequestPermissionActivity> controller =
                Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        RequestPermissionActivity request = controller.get();
        assertEquals(View.GONE, request.findViewById(R.id.rl_overlay).getVisibility());
        View usageRow = request.findViewById(R.id.rl_accessibility);
        assertEquals(View.VISIBLE, usageRow.getVisibility());
        // Tapping the usage row opens the system usage-access settings and shows a hint toast.
        usageRow.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(request).getNextStartedActivity().getAction());
        assertEquals(app().getString(R.string.permission_enable_accessibility_popup), ShadowToast.getTextOfLatestToast());

        TestSupport.grantPermissions(true, true);
        // Pausing and resuming re-runs the check; with both permissions now granted, the screen
        // opens MainActivity and finishes.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextActivity(request));
        assertTrue(request.isFinishing());
    }

    @Test
    public void withoutMasterPinSetupOpens() {
        // Both permissions are granted but no master entry is saved, so PIN setup opens instead of
        // the list.
        TestSupport.grantPermissions(true, true);
        assertEquals(PinLockScreenActivity.class.getName(), nextActivity(Robolectric.setupActivity(MainActivity.class)));
    }

    private static View row(RecyclerView list, String name) {
        // Idling lets the RecyclerView lay out and bind its rows before its children are searched
        // by their text.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsAppsTogglesLocksAndOpensSettings() {
        TestSupport.grantPermissions(true, true);
        // Saving this app's own entry with a PIN lets MainActivity get past the PIN redirect and
        // build the list.
        TestSupport.save(app().getPackageName(), true, "1234", "1235", 1);
        TestSupport.install("com.example.mail", "Mail");
        TestSupport.install("com.example.bank", "Bank");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(MonitorSevice.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        RecyclerView list = main.findViewById(R.id.rv_apps);
        row(list, "Mail");
        // The settings button is disabled while Bank is unlocked and becomes enabled once it is
        // locked. The row is looked up again after the click because the change notice rebinds it.
        assertFalse(row(list, "Bank").findViewById(R.id.btn_item_settings).isEnabled());

        row(list, "Bank").findViewById(R.id.btn_lock).performClick();
        assertTrue(TestSupport.saved("com.example.bank").getIsLocked());
        View settings = row(list, "Bank").findViewById(R.id.btn_item_settings);
        assertTrue(settings.isEnabled());

        settings.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppCustomSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.bank", intent.getStringExtra("package_name"));
        // Stands in for the settings screen: it marks Bank as custom and saves it, then returns OK
        // with the package name. MainActivity reloads the entry, and the row shows the
        // custom_enabled drawable.
        AppInfo custom = TestSupport.saved("com.example.bank");
        custom.setIsCustomSettings(true);
        Utility.saveAppInfo(app(), custom);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("package_name", "com.example.bank"));
        ImageView shown = row(list, "Bank").findViewById(R.id.btn_item_settings);
        assertEquals(R.drawable.custom_enabled, shadowOf(shown.getDrawable()).getCreatedFromResId());

        // The single menu item was added without an id, so it has id 0, and clicking it opens
        // SettingsActivity.
        shadowOf(main).clickMenuItem(0);
        assertEquals(SettingsActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void samsungDeviceWithoutFingerRegistersOne() {
        ShadowBuild.setManufacturer("samsung");
        // On a Samsung device with no registered Spass finger, launching the list screen enrolls
        // one through the fingerprint manager.
        new SpassFingerprint(app());
        TestSupport.grantPermissions(true, true);
        TestSupport.save(app().getPackageName(), true, "1234", "1235", 1);
        assertFalse(PssdManager.getInstance().getPssdFingerprintManager().hasEnrolledFingerprints());
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(PssdManager.getInstance().getPssdFingerprintManager().hasEnrolledFingerprints());
    }
}
