/*
 * Checks the storage helpers in Utility and AppInfo against Robolectric's package manager and
 * shared preferences. It covers per-package entries, a boolean preference, lock time windows and
 * copying an app's APK. Packages come from TestSupport.install, which registers them with a label
 * and a source APK path in the cache folder.
 */
package com.solsaria.applock;

import static com.solsaria.applock.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solsaria.applock.common.Constant;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appInfoIsSavedAndReadBackOnlyForInstalledPackages() {
        TestSupport.install("com.example.mail", "Mail");
        // Installing alone saves nothing, so a lookup without create gives null; with create, the
        // entry is built from the package's label and starts unlocked.
        assertNull(Utility.getAppInfo(app(), "com.example.mail", false));
        AppInfo created = Utility.getAppInfo(app(), "com.example.mail", true);
        assertEquals("Mail", created.getName());
        assertFalse(created.getIsLocked());

        TestSupport.save("com.example.mail", true, "1234", "1235", 2);
        AppInfo saved = TestSupport.saved("com.example.mail");
        assertTrue(saved.getIsLocked());
        assertEquals("1234", saved.getNewPin());
        assertEquals("1235", saved.getNewPattern());
        assertEquals(2, saved.getLockType());

        // Even with create set, no entry is made for a package that is not installed.
        assertNull(Utility.getAppInfo(app(), "com.example.absent", true));
    }

    @Test
    public void preferenceIsFalseUntilSet() {
        assertFalse(Utility.getSharePref(app(), "notify_new_apps"));
        Utility.setSharePref(app(), "notify_new_apps", true);
        assertTrue(Utility.getSharePref(app(), "notify_new_apps"));
    }

    /** Windows are set around the hour now, as the clock is the real one. */
    @Test
    public void lockTimeWindows() {
        TestSupport.install("com.example.mail", "Mail");
        AppInfo appInfo = Utility.getAppInfo(app(), "com.example.mail", true);
        // With no window set, the app counts as always on lock time.
        assertFalse(appInfo.hasLockTime());
        assertTrue(appInfo.isOnLockTime());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // (hour + 23) % 24 is the hour before now. With now at 10, this window is 9:00 to 11:00
        // and holds the current time; the next one, 11:00 to 12:00, does not.
        appInfo.setLockTime((hour + 23) % 24, 0, (hour + 1) % 24, 0);
        assertTrue(appInfo.isOnLockTime());
        appInfo.setLockTime((hour + 1) % 24, 0, (hour + 2) % 24, 0);
        assertFalse(appInfo.isOnLockTime());
        // Over midnight: the end comes before the start.
        appInfo.setLockTime((hour + 23) % 24, 0, (hour + 22) % 24, 0);
        // With now at 10, this window runs from 9:00 over midnight to 8:00 and holds now. The next
        // runs from 11:00 round to 9:00, which leaves out 9:00 to 11:00, so now is outside it.
        assertTrue(appInfo.isOnLockTime());
        appInfo.setLockTime((hour + 1) % 24, 0, (hour + 23) % 24, 0);
        assertFalse(appInfo.isOnLockTime());
    }

    @Test
    public void apkIsCopiedToThePathAsPackageApk() throws Exception {
        TestSupport.install("com.example.mail", "Mail");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(TestSupport.apk("com.example.mail").toPath(), bytes);
        // The out folder does not exist yet, so the copy must create it; the file lands at this
        // path plus the package name and .apk.
        String path = folder.getRoot() + "/out/";
        app().getSharedPreferences(Constant.SHARE_PRE_FILE, Context.MODE_PRIVATE).edit()
                .putString(Constant.PRE_PATH_KEY, path).commit();

        AppInfo appInfo = Utility.getAppInfo(app(), "com.example.mail", true);
        assertNotNull(appInfo);
        assertTrue(appInfo.isCopyFile(app()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path + "com.example.mail.apk").toPath()));
    }
}
