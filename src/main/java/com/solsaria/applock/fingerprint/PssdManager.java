/*
 * Hands out the fingerprint manager to use: the Samsung Pass implementation when SsdkVendorCheck
 * reports a Samsung device, otherwise the platform one. Both singletons are fetched once, when
 * PssdManager's own singleton is built.
 */
package com.solsaria.applock.fingerprint;

public final class PssdManager {
    /* Fields */
    private static volatile PssdManager instance;

    private IPssdFingerprintManager mSpassPssdFingerprintManager;
    private IPssdFingerprintManager mPssdFingerprintManager;

    private PssdManager(){
        // Create fingerprint manager for Android devices.
        mPssdFingerprintManager = PssdFingerprintManager.getInstance();

        // Create fingerprint manager for Samsung devices.
        mSpassPssdFingerprintManager = SPassPssdFingerprintManager.getInstance();
    }

    public static PssdManager getInstance() {
        if (instance == null) {
            synchronized(PssdManager.class) {
                if (instance == null) {
                    instance = new PssdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The vendor check runs on every call rather than being cached.
     */
    public IPssdFingerprintManager getPssdFingerprintManager() {
        if (mSpassPssdFingerprintManager.isSamsungDevice()) {
            return mSpassPssdFingerprintManager;
        }
        return mPssdFingerprintManager;
    }
}
