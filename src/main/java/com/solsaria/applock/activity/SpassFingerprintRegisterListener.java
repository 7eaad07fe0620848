/*
 * Forwards the fingerprint SDK's registration-finished callback to the MainActivity passed in, by
 * calling its handleSpassFingerprintRegistration. It holds that activity for its whole lifetime.
 */
package com.solsaria.applock.activity;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.solsaria.applock.MainActivity;

public class SpassFingerprintRegisterListener implements SpassFingerprint.RegisterListener {

    private final MainActivity mCallerActivity;

    public SpassFingerprintRegisterListener(final MainActivity callerActivity) {
        mCallerActivity = callerActivity;
    }

    @Override
    public void onFinished() {
        mCallerActivity.handleSpassFingerprintRegistration();
    }
}
