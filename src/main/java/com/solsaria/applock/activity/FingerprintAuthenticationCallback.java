/*
 * Receives fingerprint results for LockScreenService: errors, hints and failed attempts only show
 * a short toast, while a match is passed to the service through handleAuthenticationSuccess.
 */
package com.solsaria.applock.activity;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.widget.Toast;

import com.solsaria.applock.R;
import com.solsaria.applock.common.MyApplication;
import com.solsaria.applock.service.LockScreenService;

public class FingerprintAuthenticationCallback extends FingerprintManagerCompat.AuthenticationCallback {
    /** Service notified when authentication succeeds. */
    private LockScreenService mCaller;

    /**
     * @param caller Service to notify on successful authentication.
     */
    public FingerprintAuthenticationCallback(LockScreenService caller) {
        mCaller = caller;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Shows the error text supplied by the system; the service is not told, so no unlock
        // follows.
        Toast.makeText(MyApplication.getContext(), errString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(MyApplication.getContext(), helpString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
       mCaller.handleAuthenticationSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected fingerprint only shows a toast and the service is not notified.
        Toast.makeText(MyApplication.getContext(), R.string.fingerprint_authentication_failed, Toast.LENGTH_SHORT).show();

    }
}
