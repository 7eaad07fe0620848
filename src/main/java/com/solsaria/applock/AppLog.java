/*
 * Sends debug, error and info messages to android.util.Log under one shared tag, so a single log
 * filter catches all of the app's output.
 */
package com.solsaria.applock;

import android.util.Log;

/**
 * The app's log, all under one tag.
 */
public class AppLog {
    private static final String TAG = "AppLock";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
