/*
 * Plain stand-in for the Samsung Pass SDK's fingerprint service (a device, not rebuilt): a sensor
 * with no finger registered until registerFinger. touchSensor stands for a finger on the sensor,
 * so that runs and tests on a machine without one can use it.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_TIMEOUT_FAILED = 4;
    public static final int STATUS_USER_CANCELLED = 8;
    public static final int STATUS_AUTHENTIFICATION_FAILED = 12;
    public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;
    public static final int STATUS_OPERATION_DENIED = 51;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    /** The device: the application it runs for, its registered finger and who listens. */
    private static Context sDevice;
    private static boolean sRegistered;
    private static IdentifyListener sIdentifyListener;

    public SpassFingerprint(Context context) {
        // A new application process is a new device here, with no finger registered.
        if (context.getApplicationContext() != sDevice) {
            sDevice = context.getApplicationContext();
            sRegistered = false;
            sIdentifyListener = null;
        }
    }

    public boolean hasRegisteredFinger() {
        return sRegistered;
    }

    public void registerFinger(Context context, RegisterListener listener) {
        sRegistered = true;
        listener.onFinished();
    }

    public void startIdentify(IdentifyListener listener) {
        sIdentifyListener = listener;
        listener.onReady();
    }

    public void cancelIdentify() {
        sIdentifyListener = null;
    }

    /**
     * A finger on the sensor: a registered one matches when matching is set.
     */
    public static void touchSensor(boolean matching) {
        IdentifyListener listener = sIdentifyListener;
        if (listener == null) {
            return;
        }
        listener.onStarted();
        listener.onFinished(matching && sRegistered ? STATUS_AUTHENTIFICATION_SUCCESS : STATUS_AUTHENTIFICATION_FAILED);
        listener.onCompleted();
    }
}
