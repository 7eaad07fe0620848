/*
 * Draws a full-screen system-alert overlay over a locked app and removes it once the user proves
 * identity by pattern, PIN or fingerprint. MonitorSevice starts it with a package_name extra.
 * onStartCommand then loads that app's AppInfo and this app's own entry, merges the secrets
 * through updateAppInfo, starts fingerprint listening, adds the overlay and builds the pattern or
 * PIN input from the lock type. Each successful check calls closeService, and onDestroy removes
 * the overlay and cancels fingerprint listening, so stopping the service is what takes the cover
 * down. The forgot link switches to this app's own PIN, and three failed fingerprints end further
 * scans.
 */
package com.solsaria.applock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.solsaria.applock.AppLog;
import com.solsaria.applock.R;
import com.solsaria.applock.activity.FingerprintAuthenticationCallback;
import com.solsaria.applock.common.Constant;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;
import com.solsaria.applock.fingerprint.IPssdFingerprintManager;
import com.solsaria.applock.fingerprint.PssdManager;

import java.util.List;

public class LockScreenService extends Service implements View.OnClickListener {
    private AppInfo mAppInfo;
    private WindowManager mWindowManager;
    private View mLockScreenView;
    /**
     * Set to true once the fingerprint manager accepts an authentication request.
     */
    public boolean isFingerPrintInProgress = false;
    /**
     * The instance from the most recent onCreate, returned by getInstance.
     */
    private static LockScreenService sService;
    private ImageView mAppIcon;
    private TextView mAppTitle, mForgotPw, mFingerNotice, mPinTitle;
    private IndicatorDots mIndicatorDots;
    private MaterialLockView materialLockView;
    private RotateAnimation rotation;
    private PinLockView mPinLockView;
    private LinearLayout mAppIconLn, mFingerprintLn;
    private RelativeLayout mPinlayout;
    /**
     * Counts failed fingerprint attempts against a limit of three. Only a new service instance
     * starts it again from zero, because onStartCommand does not reset it.
     */
    private int mNumberScan = 0;
    private AdView mAdView;

    // finger print
    protected CancellationSignal mFingerPrintCancellationSignal;

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.d("onBind:");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d("onStartCommand:");
        // A sticky restart brings no intent, so there is no package to lock.
        if (intent == null) {
            closeService();
            return START_STICKY;
        }
        String packageName = intent.getStringExtra("package_name");
        // The locked app's entry supplies the name, icon, color and lock flag. The entry for this
        // app's own package holds the global lock type, pattern and PIN that updateAppInfo merges
        // in.
        mAppInfo = Utility.getAppInfo(this, packageName, false);
        AppInfo appCurrentInfo = Utility.getAppInfo(this, getPackageName(), false);
        // An unlocked app or missing data ends the service instead of covering the screen.
        if (mAppInfo == null || !mAppInfo.getIsLocked() || appCurrentInfo == null) {
            AppLog.e("Cannot get app info");
            closeService();
            return START_STICKY;
        }
        updateAppInfo(appCurrentInfo);
        // The shake played on each failed attempt swings from 8 to -8 degrees around a point
        // halfway across and 70% down the icon row. Each swing takes 100 ms and is repeated twice,
        // giving three swings in about 300 ms.
        rotation = new RotateAnimation(8, -8, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
        rotation.setDuration(100);
        rotation.setRepeatCount(2);

        // Listening starts before the overlay exists, and its result only decides whether the
        // fingerprint row is shown.
        boolean isFingerprint = startListeningForFingerprint(LockScreenService.this);
        AppLog.d("isFingerprint:" + isFingerprint);

        // TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission.
        // FLAG_NOT_FOCUSABLE keeps key input away from the window, and FLAG_LAYOUT_IN_SCREEN lets
        // it reach under the status bar, which the top padding below offsets.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Fills szWindow with the display size.
        getWindowManagerDefaultDisplay();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A repeated start replaces the cover that is already shown.
        if (mLockScreenView != null) {
            mWindowManager.removeView(mLockScreenView);
        }
        mLockScreenView = inflater.inflate(R.layout.lock_screen, null);

        mPinlayout = mLockScreenView.findViewById(R.id.rl_pin);
        mAppIconLn = mLockScreenView.findViewById(R.id.ln_app_icon);
        mFingerprintLn = mLockScreenView.findViewById(R.id.ln_fingerprint);
        mAppIcon = mLockScreenView.findViewById(R.id.app_icon);
        mAppTitle = mLockScreenView.findViewById(R.id.app_title);
        mForgotPw = mLockScreenView.findViewById(R.id.forgot_pw);
        mFingerNotice = mLockScreenView.findViewById(R.id.fingerprint_title);
        mPinTitle = mLockScreenView.findViewById(R.id.enter_your_pin);
        mPinLockView = mLockScreenView.findViewById(R.id.pin_lock_view);
        mIndicatorDots = mLockScreenView.findViewById(R.id.indicator_dots);
        materialLockView = mLockScreenView.findViewById(R.id.pattern);
        mPinTitle.setVisibility(View.GONE);
        mForgotPw.setOnClickListener(this);

        if (isFingerprint) {
            mFingerprintLn.setVisibility(View.VISIBLE);
        } else {
            mFingerprintLn.setVisibility(View.GONE);
        }

        if (mAppInfo.getIcon() != null) {
            mAppIcon.setImageDrawable(mAppInfo.getIcon());
        }

        mAppTitle.setText(mAppInfo.getName());

        // A value of -1 from getPrimaryColor is treated as no custom color, so the layout keeps
        // its own background.
        if (mAppInfo.getPrimaryColor(this) != -1) {
            mLockScreenView.setBackgroundColor(mAppInfo.getPrimaryColor(this));
        }

        // The window covers the status bar area, so padding by the bar's height keeps the content
        // below it.
        mLockScreenView.setPadding(0, getStatusBarHeight(), 0, 0);
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mWindowManager.addView(mLockScreenView, params);

        mAdView = mLockScreenView.findViewById(R.id.adView);
        // Ads are initialised and requested on every start, once for each newly inflated overlay.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // lock types 0 and 1 use the pattern, 2 uses the PIN
        switch (mAppInfo.getLockType()) {
            // A lock type that matches no case sets up neither input.
            case Constant.TYPE_DEFAULT_LOCK:
            case Constant.TYPE_PATTERN_LOCK:
                createPatternLockView();
                break;
            case Constant.TYPE_PIN_LOCK:
                createPinLockView();
                break;
        }
        return START_STICKY;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. When the resource id is 0 (not
     * found), the height stays 0 and no padding is added.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static LockScreenService getInstance() {
        return sService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
        AppLog.d("onCreate:");
    }

    /**
     * Shows the PIN pad sized to the stored PIN. A stored PIN of 1234 gives four indicator dots
     * and onComplete fires after the fourth digit, while no stored PIN gives a length of six. The
     * fingerprint row and the pattern grid are hidden, so the pad is the only visible input.
     */
    public void createPinLockView() {
        mPinlayout.setVisibility(View.VISIBLE);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        if (TextUtils.isEmpty(mAppInfo.getNewPin())) {
            String pin = mAppInfo.getNewPin();
            AppLog.d("pin is empty:" + TextUtils.isEmpty(pin));
            if (TextUtils.isEmpty(pin)) {
                mPinLockView.setPinLength(6);
            } else {
                mPinLockView.setPinLength(pin.length());
            }
        } else {
            AppLog.d("new pin length:" + mAppInfo.getNewPin().length());
            mPinLockView.setPinLength(mAppInfo.getNewPin().length());
        }
        mPinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));
        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FILL_WITH_ANIMATION);
        mFingerprintLn.setVisibility(View.GONE);
        materialLockView.setVisibility(View.GONE);
        mForgotPw.setText(R.string.forgot_pin);
    }

    /**
     * Shows the pattern grid and compares each finished pattern, as a string, with the stored
     * pattern. A match stops the service; anything else marks the grid wrong, clears it and shakes
     * the icon. The trail and vibration settings come from the pattern_trail and pattern_vibration
     * preferences.
     */
    public void createPatternLockView() {
        materialLockView.setVisibility(View.VISIBLE);
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                AppLog.d("pattern detected");
                if (TextUtils.isEmpty(mAppInfo.getNewPattern())) {
                    if (TextUtils.equals(SimplePattern, mAppInfo.getNewPattern())) {
                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        closeService();
                        return;
                    }
                } else {
                    if (TextUtils.equals(mAppInfo.getNewPattern(), SimplePattern)) {
                        closeService();
                        return;
                    }
                }
                materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                materialLockView.clearPattern();
                mAppIconLn.startAnimation(rotation);
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
        materialLockView.setInStealthMode(Utility.getSharePref(this, "pattern_trail"));
        materialLockView.setTactileFeedbackEnabled(Utility.getSharePref(this, "pattern_vibration"));
        mPinlayout.setVisibility(View.GONE);
        mForgotPw.setText(R.string.forgot_pattern);
    }

    /**
     * Stopping is the unlock: onDestroy then removes the overlay and cancels fingerprint
     * listening.
     */
    private void closeService() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e("onDestroy:");
        // The view is null when onStartCommand closed the service before inflating it.
        if (mLockScreenView != null) {
            mWindowManager.removeView(mLockScreenView);
        }
        getPssdFingerprintManager().cancelAuthentication(mFingerPrintCancellationSignal);
    }

    private Point szWindow = new Point();

    /**
     * getSize exists from API 13 (HONEYCOMB_MR2); older versions read width and height separately.
     */
    private void getWindowManagerDefaultDisplay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            szWindow.set(mWindowManager.getDefaultDisplay().getWidth(), mWindowManager.getDefaultDisplay().getHeight());
        } else {
            mWindowManager.getDefaultDisplay().getSize(szWindow);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the forgot link is registered with this listener.
        switch (view.getId()) {
            case R.id.forgot_pw:
                createForgotPwLayout();
                break;
        }
    }

    public void handleSpassFingerprintRegistration() {
        AppLog.i("handle Spass Fingerprint Registration");
    }

    /**
     * Reports a matched fingerprint by stopping the service.
     */
    public void handleAuthenticationSuccess() {
        AppLog.i("success in base class");
        closeService();
    }

    /**
     * Counts a rejected fingerprint and shakes the icon. On attempts one and two it starts a new
     * listen and shows the failure notice; the third shows the maximum-failure message and starts
     * no new listen. If a new listen cannot start, the fingerprint row is made invisible, unless
     * the lock type is PIN, where createPinLockView already hid it.
     */
    public void handleAuthenticationFailure() {
        AppLog.i("failure in base class");
        mAppIconLn.startAnimation(rotation);
        mNumberScan++;
        if (mNumberScan >= 3) {
            mFingerNotice.setText(getString(R.string.fingerprint_maximum_failed));
        } else {
            boolean isFingerprint = startListeningForFingerprint(LockScreenService.this);
            if (isFingerprint) {
                mFingerNotice.setText(getString(R.string.fingerprint_authentication_failed));
            } else {
                if (mAppInfo.getLockType() != Constant.TYPE_PIN_LOCK) {
                    mFingerprintLn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Creates a fresh CancellationSignal on each call and asks the shared manager to authenticate
     * only when hardware exists and at least one fingerprint is enrolled. It returns true only
     * when that request is accepted, and a rejected request sets the signal to null. The callback
     * receives the caller so it can report back.
     */
    protected boolean startListeningForFingerprint(LockScreenService caller) {
        mFingerPrintCancellationSignal = new CancellationSignal();
        FingerprintAuthenticationCallback callback = new FingerprintAuthenticationCallback(caller);
        IPssdFingerprintManager pssdFingerprintManager = PssdManager.getInstance().getPssdFingerprintManager();
        if (null != pssdFingerprintManager && pssdFingerprintManager.isFingerprintHardwareDetected() && pssdFingerprintManager.hasEnrolledFingerprints()) {
            boolean isSuccess = pssdFingerprintManager.authenticate(mFingerPrintCancellationSignal, callback, null);
            if (isSuccess) {
                AppLog.d("fingerprint authentication successful");
                this.isFingerPrintInProgress = true;
                return true;
            } else {
                mFingerPrintCancellationSignal = null;
            }
        }
        return false;
    }

    protected IPssdFingerprintManager getPssdFingerprintManager() {
        return PssdManager.getInstance().getPssdFingerprintManager();
    }

    /**
     * With custom settings, the app keeps its own lock type and any pattern or PIN it has, taking
     * only the empty ones from the global entry. For example, an app with PIN 5678 and no pattern
     * keeps 5678 and gains the global pattern. Without custom settings, all three values come from
     * the global entry.
     */
    private void updateAppInfo(AppInfo appCurrentInfo) {
        if (mAppInfo.getIsCustomSettings()) {
            if (TextUtils.isEmpty(mAppInfo.getNewPattern())) {
                mAppInfo.setNewPattern(appCurrentInfo.getNewPattern());
            }

            if (TextUtils.isEmpty(mAppInfo.getNewPin())) {
                mAppInfo.setNewPin(appCurrentInfo.getNewPin());
            }
        } else {
            mAppInfo.setLockType(appCurrentInfo.getLockType());
            mAppInfo.setNewPattern(appCurrentInfo.getNewPattern());
            mAppInfo.setNewPin(appCurrentInfo.getNewPin());
        }
    }

    /**
     * Replaces the per-app entry with this app's own entry and forces the PIN type, so recovery
     * always asks for the global PIN, whatever the locked app used. It hides the icon and the
     * forgot link and shows the PIN title. The service closes if this app's own entry cannot be
     * loaded.
     */
    private void createForgotPwLayout() {
        mForgotPw.setVisibility(View.GONE);
        mAppIconLn.setVisibility(View.GONE);
        mPinTitle.setVisibility(View.VISIBLE);
        mAppInfo = Utility.getAppInfo(this, getPackageName(), false);
        if (mAppInfo == null) {
            closeService();
        } else {
            mAppInfo.setLockType(Constant.TYPE_PIN_LOCK);
            switch (mAppInfo.getLockType()) {
                case Constant.TYPE_DEFAULT_LOCK:
                case Constant.TYPE_PATTERN_LOCK:
                    createPatternLockView();
                    break;
                case Constant.TYPE_PIN_LOCK:
                    createPinLockView();
                    break;
            }
        }
    }

    /**
     * Called by the pad once the entered digits reach the set length. A match with the stored PIN
     * stops the service; anything else shows a toast, shakes the icon and clears the pad for
     * another try.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            AppLog.d("Pin complete");
            if (TextUtils.isEmpty(mAppInfo.getNewPin())) {
                if (TextUtils.equals(mAppInfo.getNewPin(), pin)) {
                    closeService();
                    return;
                }
            } else {
                if (TextUtils.equals(mAppInfo.getNewPin(), pin)) {
                    closeService();
                    return;
                }
            }
            Toast.makeText(LockScreenService.this, getString(R.string.pin_wong), Toast.LENGTH_SHORT).show();
            mAppIconLn.startAnimation(rotation);
            mPinLockView.resetPinLockView();
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {

        }
    };
}
