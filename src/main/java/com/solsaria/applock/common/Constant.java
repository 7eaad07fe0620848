/*
 * Shared constants: app-list filter codes, a broadcast action, a preferences file name and its key
 * names, paths for extracted APKs, intent extra keys, lock-type codes and rating answer codes.
 */
package com.solsaria.applock.common;

public class Constant {
    public static final boolean TEST_AD = false;

    /**
     * Filter codes are distinct but not in declaration order: system is 2 and installed is 3.
     */
    public static final int ALL_APPS = 1;
    public static final int INSTALLED_APPS = 3;
    public static final int SYSTEM_APPS = 2;
    public static final int LOCKED_APPS = 4;

    public static final String BROADCAST_RESTART_SERVICE = "com.smart.applock.RestartService";

    /**
     * Name of the preferences file; the PRE_ strings are key names.
     */
    public static final String SHARE_PRE_FILE = "data_app_lock_app";
    public static final String PRE_AD_COUNT_NAV_KEY = "ad_count_nav";
    public static final String PRE_AD_COUNT_CUSTOM_SETTING_KEY = "ad_count_custom_setting";
    public static final String PRE_VERSION_CODE_KEY = "version_code";

    public static final String PRE_PATH_KEY = "path";
    public static final String PRE_NUMBER_TIME_OPEN_APP_KEY = "number_open_app";
    public static final String PRE_PIN_APP_KEY = "pin_app_key";
    public static final String PRE_PATTERN_APP_KEY = "pattern_app_key";
    public static final String PRE_RATE_TYPE_KEY = "rate_type";

    public static final String PRE_HIDE_PATTERN_TRAIL_KEY = "pattern_trail";
    public static final String PRE_PATTERN_VIBRATION = "pattern_vibration";
    public static final String PRE_BACKUP_NOTIFICATION = "backup_notification";
    public static final String PRE_AUTO_BACKUP = "auto_backup";
    public static final String PRE_NOTIFY_NEW_APPS = "notify_new_apps";

    public static final String APK_BASE_PATH = "/storage/emulated/0/";
    /**
     * A folder inside APK_BASE_PATH; the trailing slash lets a file name be appended directly.
     */
    public static final String APK_PATH = "/storage/emulated/0/Extracted Apps/";


    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String TYPE_APP = "type";

    /**
     * Lock-type codes, with 0 as the default.
     */
    public static final int TYPE_DEFAULT_LOCK = 0;
    public static final int TYPE_PATTERN_LOCK = 1;
    public static final int TYPE_PIN_LOCK = 2;

    /**
     * Distinct codes for the three rating answers.
     */
    public static final int TYPE_YES = 1;       //rate yes
    public static final int TYPE_MAYBE = 2;      //rate maybe
    public static final int TYPE_NO = 3;       //rate no

    public static final String EXTRA_PATTERN_LOCK = "pattern_lock";
    public static final String EXTRA_PIN_LOCK = "pin_lock";
}
