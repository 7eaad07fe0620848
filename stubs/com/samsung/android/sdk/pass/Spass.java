/*
 * Plain stand-in for the Samsung Pass SDK (a device, not rebuilt): a phone with a fingerprint
 * sensor.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) {
    }

    public boolean isFeatureEnabled(int type) {
        return type == DEVICE_FINGERPRINT;
    }
}
