/*
 * Drives the first-run screens through their views. The PIN screen takes a PIN twice, each time by
 * pressing pad keys and then the continue button. The pattern screen takes a pattern twice by
 * simulated touches. Each test starts its activity with Robolectric, then reads the result back as
 * the app's own AppInfo entry, through TestSupport.saved with this package's name, and checks the
 * next activity the screen started.
 */
package com.solsaria.applock;

import static com.solsaria.applock.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;
import com.solsaria.applock.activity.PatternLockScreenActivity;
import com.solsaria.applock.activity.PinLockScreenActivity;
import com.solsaria.applock.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The master PIN and pattern set up on a new install. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * When pin is empty no key is pressed, so only the continue press happens, which shows what
     * the screen does with no digits.
     */
    private static void enterPin(Activity activity, String pin) {
        TestSupport.type(activity.findViewById(R.id.pin_lock_view), pin);
        activity.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void masterPinIsEnteredTwiceThenPatternSetupOpens() {
        PinLockScreenActivity activity = Robolectric.setupActivity(PinLockScreenActivity.class);
        enterPin(activity, "1234");
        enterPin(activity, "1234");
        assertEquals("1234", TestSupport.saved(app().getPackageName()).getNewPin());
        assertEquals(PatternLockScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortResetEmptyAndMismatchedPinsAreRefused() {
        PinLockScreenActivity activity = Robolectric.setupActivity(PinLockScreenActivity.class);
        enterPin(activity, "123");
        assertEquals(app().getString(R.string.pin_length), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_reset).performClick();
        TestSupport.type(activity.findViewById(R.id.pin_lock_view), "1234");
        activity.findViewById(R.id.btn_reset).performClick();
        // The pad is empty after the reset, so continue must not move on; had the reset kept 1234,
        // the title would now ask to confirm.
        enterPin(activity, "");
        TextView title = activity.findViewById(R.id.pin_title);
        assertNotEquals(app().getString(R.string.confirm_your_pin), title.getText().toString());
        enterPin(activity, "1234");
        enterPin(activity, "");
        assertFalse(activity.isFinishing());
        enterPin(activity, "5678");
        assertEquals(app().getString(R.string.pin_wong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // One entry is enough here, so the mismatch kept the first PIN and stayed on the confirm
        // step.
        enterPin(activity, "1234");
        assertEquals("1234", TestSupport.saved(app().getPackageName()).getNewPin());
    }

    @Test
    public void masterPatternIsDrawnTwiceThenMainScreenOpens() {
        PatternLockScreenActivity activity = Robolectric.setupActivity(PatternLockScreenActivity.class);
        MaterialLockView pattern = activity.findViewById(R.id.pattern);
        View next = activity.findViewById(R.id.btn_continue);
        TestSupport.draw(pattern, "1235");
        assertTrue(next.isEnabled());
        // Three dots are too few, so the button goes back to disabled; four dots, as in 1235,
        // enable it.
        TestSupport.draw(pattern, "123");
        assertFalse(next.isEnabled());
        TestSupport.draw(pattern, "1235");
        // The first press keeps the pattern for the confirm step, and the button stays disabled
        // until the pattern is drawn a second time.
        next.performClick();
        assertFalse(next.isEnabled());
        TestSupport.draw(pattern, "1235");
        next.performClick();
        // The drawn pattern must not appear in any log line.
        assertFalse(TestSupport.logged("1235"));
        AppInfo own = TestSupport.saved(app().getPackageName());
        assertEquals("1235", own.getNewPattern());
        assertTrue(own.getIsLocked());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
