package com.solsaria.applock.common;

import android.os.Build;

/**
 * Tells a Samsung device, which takes the Spass fingerprint back end.
 */
public class SsdkVendorCheck {
    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
