/*
 * Runs a two-step PIN entry: the user types a PIN and taps continue, then types it again to
 * confirm. The keypad listener keeps the digits shown so far in mPinTemporary. The continue button
 * checks the length, then either moves to the confirm stage or compares the entry with the first
 * one saved in mPinString. A confirmed PIN is either stored in this app's own AppInfo, after which
 * the pattern screen opens, or, when the launching intent carries a package name, handed back to
 * the caller as a result.
 */
package com.solsaria.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.solsaria.applock.AppLog;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

public class PinLockScreenActivity extends Activity implements View.OnClickListener {


    PinLockView mPinLockView;
    /**
     * Set from the "package_name" extra; null or empty selects the save-here path, and any other
     * value selects the return-a-result path.
     */
    private String packageName = null;
    private TextView mTitle;
    private Button mReset, mContinue;
    private IndicatorDots mIndicatorDots;
    /**
     * mPinString holds the first, accepted entry once the confirm stage starts; mPinTemporary
     * mirrors whatever the keypad currently shows.
     */
    private String mPinString, mPinTemporary;
    /**
     * False during the first entry and true during confirmation; nothing sets it back to false, so
     * a mismatch keeps the user in the confirm stage against the same first PIN.
     */
    private boolean mIsConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock_screen);


        packageName = getIntent().getStringExtra("package_name");

        mTitle = findViewById(R.id.pin_title);

        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);

        mReset = findViewById(R.id.btn_reset);
        mContinue = findViewById(R.id.btn_continue);

        mReset.setOnClickListener(this);
        mContinue.setOnClickListener(this);

        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        // The view takes up to 8 digits, while isCorrectPin lets continue proceed with as few as
        // 4.
        mPinLockView.setPinLength(8);
        mPinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));

        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FILL_WITH_ANIMATION);
    }

    /**
     * PinLock listener interface.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            AppLog.d("Pin complete");
            mPinTemporary = pin;

        }

        @Override
        public void onEmpty() {
            AppLog.d("Pin empty");
            mPinTemporary = "";
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            AppLog.d("Pin changed, new length " + pinLength);
            // Keeping the partial PIN here lets continue accept a PIN of 4 to 7 digits without the
            // view ever reporting completion.
            mPinTemporary = intermediatePin;
        }

    };


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_reset:
                mPinLockView.resetPinLockView();
                mPinTemporary = "";
                break;

            case R.id.btn_continue:
                // On failure isCorrectPin shows its own toast; control then falls into default and
                // nothing else happens.
                if (isCorrectPin(mPinTemporary)) {
                    if (!mIsConfirm) {



                        mTitle.setText(getString(R.string.confirm_your_pin));
                        mPinLockView.resetPinLockView();
                        mIsConfirm = true;
                        // Example: entering 1234 and tapping continue stores "1234" here and
                        // clears the keypad; entering 1243 next leads to the mismatch branch, and
                        // entering 1234 again confirms.
                        mPinString = mPinTemporary;
                        mPinTemporary = "";



                    } else {

                        if (TextUtils.equals(mPinString, mPinTemporary)) {

                            Toast.makeText(this,getString(R.string.pin_recorded),Toast.LENGTH_SHORT).show();

                            if (TextUtils.isEmpty(packageName)) {

                                AppInfo appInfo = Utility.getAppInfo(this, getPackageName(),true);
                                // With no AppInfo to store the PIN in, the screen just closes; the
                                // break skips the finish call below.
                                if (appInfo == null) {
                                    finish();
                                    break;
                                } else {
                                    appInfo.setNewPin(mPinString);
                                    Utility.saveAppInfo(this, appInfo);
                                    startActivity(new Intent(this, PatternLockScreenActivity.class));

                                }
                            } else {

                                Intent returnIntent = new Intent();
                                // The caller reads the confirmed PIN from the "pin_lock" extra,
                                // and this package name identifies which app it belongs to.
                                returnIntent.putExtra("package_name", packageName);
                                returnIntent.putExtra("pin_lock", mPinString);
                                setResult(Activity.RESULT_OK, returnIntent);
                            }
                            // Runs after both paths, so the screen also closes right after
                            // starting the pattern screen.
                            finish();

                        } else {

                            mPinLockView.resetPinLockView();
                            Toast.makeText(this, getString(R.string.pin_wong), Toast.LENGTH_SHORT).show();
                        }


                    }
                    break;
                }
                default:
                   break;
        }
    }

    /**
     * Accepts any non-null string of at least four characters; null, empty or "123" gives false
     * and shows a toast about the length.
     */
    public boolean isCorrectPin(String string) {

        boolean flag = false;
        if (!TextUtils.isEmpty(string) && string.length() >= 4) {
            flag = true;
        } else {
            Toast.makeText(this, getString(R.string.pin_length), Toast.LENGTH_SHORT).show();
        }


        return flag;

    }


}
