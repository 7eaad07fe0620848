/*
 * Implements the fingerprint operations on the Samsung Pass SDK for Samsung devices. One instance,
 * shared through getInstance, holds a single SpassFingerprint. That object is created lazily by
 * the first method that needs it and dropped by cancelAuthentication. authenticate starts an
 * identify with the shared listener, which reports to LockScreenService: success right away in
 * onFinished, failure later in onCompleted. The CancellationSignal, callback and Handler arguments
 * from the interface are not used.
 */
package com.solsaria.applock.fingerprint;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.solsaria.applock.AppLog;
import com.solsaria.applock.MainActivity;
import com.solsaria.applock.activity.SpassFingerprintRegisterListener;
import com.solsaria.applock.common.MyApplication;
import com.solsaria.applock.common.SsdkVendorCheck;
import com.solsaria.applock.service.LockScreenService;

public final class SPassPssdFingerprintManager implements IPssdFingerprintManager{
    private static final String TAG = SPassPssdFingerprintManager.class.getName();

    /**
     * Set in onFinished for statuses that count as a failed match and consumed in onCompleted, so
     * each failed identify reports one failure.
     */
    private boolean needRetryIdentify = false;
    private static volatile SPassPssdFingerprintManager instance;

    private SpassFingerprint mSPassFingerprint;
    /**
     * One listener object serves every identify call, so needRetryIdentify carries state between
     * its callbacks.
     */
    private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            // Only a fingerprint match unlocks. Password success, a denied operation, cancellation
            // and timeout are logged without notifying LockScreenService.
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                AppLog.d("onFinished() : Identify authentification Success");
                LockScreenService.getInstance().handleAuthenticationSuccess();

            } else if(eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS) {
               AppLog.d("onFinished() : Password authentification Success");

            } else if(eventStatus ==  SpassFingerprint.STATUS_OPERATION_DENIED)   {
                AppLog.d("onFinished() : Authentification is blocked because of fingerprint service internally.");

            } else if(eventStatus ==  SpassFingerprint.STATUS_USER_CANCELLED) {
                AppLog.d("onFinished() : User cancel this identify.");

            } else if(eventStatus ==  SpassFingerprint.STATUS_TIMEOUT_FAILED) {
                AppLog.d("onFinished() : The time for identify is finished.");

            } else if(eventStatus == 12) {
                AppLog.d("onFinished() : Authentification Fail for identify.");
                // This status, like any status not listed above, marks the identify as failed.
                needRetryIdentify = true;

            } else {
                AppLog.d("onFinished() : Authentification Fail for identify");
                needRetryIdentify = true;
            }
        }

        @Override
        public void onReady() {
            AppLog.d("identify state is ready");
        }

        @Override
        public void onStarted() {
            AppLog.d("User touched fingerprint sensor");
        }

        @Override
        public void onCompleted() {
            AppLog.d("the identify is completed");
            // Clearing the flag before reporting stops a later onCompleted from reporting the same
            // failure again.
            if(needRetryIdentify) {
                needRetryIdentify = false;
                LockScreenService.getInstance().handleAuthenticationFailure();
            }
        }
    };

    private SPassPssdFingerprintManager() {
        // Nothing
    }

    /**
     * Package-private, so code outside the package reaches this instance through PssdManager.
     */
    static SPassPssdFingerprintManager getInstance() {
        if (instance == null) {
            synchronized (SPassPssdFingerprintManager.class) {
                if (instance == null) {
                    instance = new SPassPssdFingerprintManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void setWorkingActivity(Activity workingActivity) {
        // We don't need this.
    }

    @Override
    public boolean isSamsungDevice() {
        return SsdkVendorCheck.isSamsungDevice();
    }

    @Override
    public boolean isFingerprintHardwareDetected() {
        // A new Spass object is initialized on each call. Any Throwable from initialize or the
        // feature query leaves the result false.
        Spass      sPass;
        boolean    isFeatureEnabled = false;

        if (isSamsungDevice() && MyApplication.getContext() != null) {
            sPass = new Spass();
            try {
                sPass.initialize(MyApplication.getContext());
                isFeatureEnabled = sPass.isFeatureEnabled(
                        Spass.DEVICE_FINGERPRINT);
            } catch (Throwable throwable) {
                AppLog.e(
                        "Could not initialize Spass");
            }
        }
        return isFeatureEnabled;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        if (isSamsungDevice() && MyApplication.getContext() != null) {

            try {
                // Creates the shared SpassFingerprint on first use. A Throwable from creation or
                // from the query is logged and gives false.
                if (mSPassFingerprint == null) {
                    mSPassFingerprint = new SpassFingerprint(
                            MyApplication.getContext());
                }
                return mSPassFingerprint.hasRegisteredFinger();
            } catch (Throwable throwable) {
                AppLog.e(
                        "Could not initialize SpassFingerprint");
            }
        }
        return false;
    }

    @Override
    public boolean authenticate(CancellationSignal cancellationSignal,
            FingerprintManagerCompat.AuthenticationCallback authenticationCallback, Handler handler) {

        // The parameters are ignored; the result is reported through mIdentifyListener.
        if (isSamsungDevice() && MyApplication.getContext() != null) {
            try {
                if (mSPassFingerprint == null) {
                    mSPassFingerprint = new SpassFingerprint(
                            MyApplication.getContext());
                }
                AppLog.d("Start identify using spass");
                // The outcome arrives later through mIdentifyListener; true only means the
                // identify was started.
                mSPassFingerprint.startIdentify(mIdentifyListener);
                return true;
            } catch (Throwable throwable) {
                AppLog.e(
                        "Could not initialize SpassFingerprint" + throwable.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean registerFingerprint() {
        if (isSamsungDevice()) {
            if (mSPassFingerprint == null) {
                mSPassFingerprint = new SpassFingerprint(
                        MyApplication.getContext());
            }
            if (mSPassFingerprint != null) {
                // Enrollment results go to a SpassFingerprintRegisterListener built around
                // MainActivity.getInstance(). Unlike the other methods here, nothing catches a
                // Throwable from this call.
                mSPassFingerprint.registerFinger(MyApplication.getContext(),
                        new SpassFingerprintRegisterListener(
                                MainActivity.getInstance()));
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancelAuthentication(CancellationSignal cancellationSignal) {
        // Ignores the signal argument and cancels the shared identify. The field is cleared even
        // when cancelIdentify throws, so the next call builds a new SpassFingerprint.
        try {
            if (mSPassFingerprint != null) {
                mSPassFingerprint.cancelIdentify();
                mSPassFingerprint = null;
            }
        } catch (Throwable throwable) {
            AppLog.e(
                    "Cancel failed: " + throwable.getMessage());
            mSPassFingerprint = null;
        }
    }
}
