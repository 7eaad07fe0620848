/*
 * Covers both settings screens under Robolectric. For the global screen, the tests check that its
 * switches write boolean preferences, that the PIN radio stores lock type 2, and that the reset
 * rows save a returned PIN or pattern but keep the old one on cancel. For the per-app screen, the
 * tests check that custom settings enable the time controls, that times come from a two-picker
 * dialog, and that nothing is checked as saved until back is pressed. The answer helper plays the
 * part of PIN and pattern entry screens by delivering a result to the activity that opened them.
 */
package com.solsaria.applock;

import static com.solsaria.applock.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.solsaria.applock.activity.AppCustomSettingsActivity;
import com.solsaria.applock.activity.PatternLockScreenActivity;
import com.solsaria.applock.activity.PinLockScreenActivity;
import com.solsaria.applock.activity.SettingsActivity;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The global and the per-app settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Answers the entry screen that the activity opened last. */
    private static Intent answer(Activity activity, int resultCode, String key, String value) {
        // Pops the activity started for result and feeds back a result whose one extra holds the
        // value under the given key. It returns the opened intent so the caller can check its
        // class.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(opened.intent, resultCode, new Intent().putExtra(key, value));
        return opened.intent;
    }

    @Test
    public void globalSettingsSaveSwitchesLockTypeAndResets() {
        String own = app().getPackageName();
        TestSupport.save(own, true, "1234", "1235", 1);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Each switch starts false by default, so one click stores true under its key.
        activity.findViewById(R.id.btn_hide_pattern_trail).performClick();
        activity.findViewById(R.id.btn_pattern_vibration).performClick();
        activity.findViewById(R.id.btn_notify_new_apps).performClick();
        assertTrue(Utility.getSharePref(app(), "pattern_trail"));
        assertTrue(Utility.getSharePref(app(), "pattern_vibration"));
        assertTrue(Utility.getSharePref(app(), "notify_new_apps"));

        activity.findViewById(R.id.rad_Pin).performClick();
        // The PIN radio button stores lock type 2 in this app's own entry.
        assertEquals(2, TestSupport.saved(own).getLockType());

        activity.findViewById(R.id.rl_reset_pin).performClick();
        // peek leaves the request queued, so answer can still pop it.
        assertEquals(SettingsActivity.REQ_PIN, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Intent opened = answer(activity, Activity.RESULT_OK, "pin_lock", "9876");
        assertEquals(PinLockScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9876", TestSupport.saved(own).getNewPin());

        activity.findViewById(R.id.rl_reset_pattern).performClick();
        opened = answer(activity, Activity.RESULT_OK, "pattern_lock", "7415");
        assertEquals(PatternLockScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7415", TestSupport.saved(own).getNewPattern());
        activity.findViewById(R.id.rl_reset_pattern).performClick();
        // A cancelled result leaves the earlier pattern 7415 in place.
        answer(activity, Activity.RESULT_CANCELED, "pattern_lock", null);
        assertEquals("7415", TestSupport.saved(own).getNewPattern());

        // The home button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private static void findPickers(View view, List<RadialPickerLayout> found) {
        // Searches depth first in child order, so the first picker found sets the start time and
        // the second sets the end time.
        if (view instanceof RadialPickerLayout) {
            found.add((RadialPickerLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void appSettingsAreSavedOnBack() {
        TestSupport.install("com.example.mail", "Mail");
        Intent start = new Intent(app(), AppCustomSettingsActivity.class).putExtra("package_name", "com.example.mail");
        AppCustomSettingsActivity activity = Robolectric.buildActivity(AppCustomSettingsActivity.class, start).setup().get();
        // The time button stays disabled until custom settings are switched on.
        assertFalse(activity.findViewById(R.id.btn_set_time).isEnabled());
        activity.findViewById(R.id.btn_custom_settings).performClick();
        assertTrue(activity.findViewById(R.id.btn_set_time).isEnabled());

        activity.findViewById(R.id.btn_set_time).performClick();
        TextView time = activity.findViewById(R.id.set_time_content);
        // Turning the time lock on shows the default window of 08:00 to 17:00.
        assertEquals(String.format(app().getString(R.string.time_content), "08:00", "17:00"), time.getText().toString());

        activity.findViewById(R.id.btn_date).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<RadialPickerLayout> times = new ArrayList<>();
        findPickers(picker.getWindow().getDecorView(), times);
        // A start of 22:30 and an end of 06:15 give a window that crosses midnight, and it is
        // accepted as it is.
        times.get(0).setHour(22);
        times.get(0).setMinute(30);
        times.get(1).setHour(6);
        times.get(1).setMinute(15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(app().getString(R.string.time_content), "22:30", "06:15"), time.getText().toString());

        activity.findViewById(R.id.btn_change_pin).performClick();
        Intent opened = answer(activity, Activity.RESULT_OK, "pin_lock", "4321");
        assertEquals(PinLockScreenActivity.class.getName(), opened.getComponent().getClassName());
        activity.findViewById(R.id.btn_change_pattern).performClick();
        answer(activity, Activity.RESULT_OK, "pattern_lock", "7415");
        // Neither entered secret may show up in TestSupport.logged.
        assertFalse(TestSupport.logged("4321") || TestSupport.logged("7415"));

        // Back saves the entry: it ends up locked with custom settings, the chosen times and the
        // new PIN and pattern. It also returns OK with the package_name extra that
        // MainActivity.onActivityResult reads.
        activity.onBackPressed();
        AppInfo saved = TestSupport.saved("com.example.mail");
        assertTrue(saved.getIsLocked());
        assertTrue(saved.getIsCustomSettings());
        assertEquals("22:30", saved.getStartTime());
        assertEquals("06:15", saved.getEndTime());
        assertEquals("4321", saved.getNewPin());
        assertEquals("7415", saved.getNewPattern());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.example.mail", shadowOf(activity).getResultIntent().getStringExtra("package_name"));
    }
}
