package com.solsaria.applock.common;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has none of its own.
 */
public class MyApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
