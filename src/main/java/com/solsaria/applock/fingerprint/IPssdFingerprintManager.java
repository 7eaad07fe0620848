/*
 * Declares the fingerprint operations the lock screen uses: hardware and enrollment checks,
 * starting and cancelling identification, and enrollment. This lets PssdManager hand out either
 * the platform-based or the Samsung Pass-based implementation behind one type.
 */
package com.solsaria.applock.fingerprint;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public interface IPssdFingerprintManager {
    void setWorkingActivity(Activity activity);

    boolean isSamsungDevice();

    boolean isFingerprintHardwareDetected();

    boolean hasEnrolledFingerprints();

    boolean authenticate(CancellationSignal cancellationSignal,
                         FingerprintManagerCompat.AuthenticationCallback authenticationCallback, Handler handler);

    boolean registerFingerprint();

    void cancelAuthentication(CancellationSignal cancellationSignal);
}
