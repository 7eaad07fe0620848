/*
 * Sets up the phone state the tests need and acts for the user. Permissions go into Robolectric's
 * settings and app-op shadows, and fake apps into the shadow package manager. AppInfo entries are
 * saved and read through Utility. type and draw press PIN pad keys and feed touch events to the
 * pattern view. Every helper works on the one application that app() returns.
 */
package com.solsaria.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;

import com.amnix.materiallockview.MaterialLockView;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;

/** Sets up the phone and plays the user's part in the tests. */
final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantPermissions(boolean overlay, boolean usageAccess) {
        // Overlay permission is what Settings.canDrawOverlays reports. Usage access is the app-op
        // mode for this app's own uid and package, and false gives MODE_IGNORED.
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Installs an app with a launcher activity; its APK is the file apk(packageName). */
    static void install(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        // Only the path is set; the file is not written here, so a test that copies the APK writes
        // it first.
        applicationInfo.sourceDir = apk(packageName).getPath();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        // A launcher activity named package + ".Main" with a MAIN/LAUNCHER filter makes the
        // package show up in launcher queries to the package manager.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    static File apk(String packageName) {
        return new File(app().getCacheDir(), packageName + ".apk");
    }

    /** Saves the entry of a package, this app's own holding the master secrets and lock type. */
    static AppInfo save(String packageName, boolean locked, String pin, String pattern, int lockType) {
        // Gives null for a package that is not installed, as StorageTest checks, and the setters
        // below then throw NullPointerException.
        AppInfo appInfo = Utility.getAppInfo(app(), packageName, true);
        appInfo.setIsLocked(locked);
        appInfo.setNewPin(pin);
        appInfo.setNewPattern(pattern);
        appInfo.setLockType(lockType);
        Utility.saveAppInfo(app(), appInfo);
        return appInfo;
    }

    static AppInfo saved(String packageName) {
        // Reads without create, so null means nothing was saved for the package.
        return Utility.getAppInfo(app(), packageName, false);
    }

    /** Whether any log line holds the text. */
    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Presses the keys of a PIN pad found under root. */
    static void type(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // Finds every view under root whose text contains the digit, ignoring case, and clicks
            // the first; a digit with no matching key makes get(0) throw.
            root.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    /** Draws a pattern through the dots '1' to '9', row by row. */
    static void draw(MaterialLockView view, String dots) {
        // The dot positions below are fractions of the view's size, so a view not yet laid out
        // gets a 300 by 300 layout first.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '1';
            // Dot '5' is index 4, column 1 and row 1, so on a 300 by 300 view it is touched at
            // (150, 150), the middle of the centre cell.
            float x = (dot % 3 + 0.5f) * view.getWidth() / 3, y = (dot / 3 + 0.5f) * view.getHeight() / 3;
            // The first dot presses down and each later one moves; the up at the last dot ends the
            // drawing, and an empty string sends no events.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == dots.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
