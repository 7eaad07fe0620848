/*
 * Settings screen for the app lock: three switches stored as shared preferences, a radio group
 * choosing pattern or PIN lock, and two rows that reset the PIN or the pattern. The lock type and
 * credentials live in this app's own AppInfo, which is loaded once in onCreate and written back
 * through Utility.saveAppInfo after every change. The reset rows start the PIN or pattern screen
 * for a result, and onActivityResult copies the returned value into mAppInfo before saving it. If
 * no AppInfo is found, the activity closes without setting up any view.
 */
package com.solsaria.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Constant;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    RelativeLayout mResetPinRL,mResetPatternRL;
    Switch mSwitchPatternTrail, mSwitchPatternVibration, mSwitchNotifyNewApps;
    /**
     * Type codes passed to SwitchToggleListener, so one listener class can serve all three
     * switches.
     */
    public static final int HIDE_PATTERN_TRAIL = 1;
    public static final int PATTERN_VIBRATION = 2;
    public static final int NOTIFY_NEW_APPS = 3;




    /**
     * Request codes for the two reset screens, matched in onActivityResult to tell a PIN result
     * from a pattern result.
     */
    public static final int REQ_PIN = 11;
    public static final int REQ_PATTERN = 12;



    private ActionBar mActionbar;
    private Context mContext;
    /**
     * Shared by the radio listener and onActivityResult; both change it and save the whole object,
     * so each save also carries the other's latest change.
     */
    private AppInfo mAppInfo = null;


    private RadioGroup mRadioGroup;
    private RadioButton mRadioBtnPatternLock,mRadioBtnPinLock;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A null result means there is nothing to edit.
        mAppInfo = Utility.getAppInfo(this,getPackageName(),false);
        if(mAppInfo == null){
            // No return follows, but the else branch keeps all view setup out of this path.
            finish();

        }else{

            mContext = this;
            mActionbar = getSupportActionBar();
            if (mActionbar != null) {
                mActionbar.setDisplayShowTitleEnabled(true);
                mActionbar.setDisplayHomeAsUpEnabled(true);
                mActionbar.setTitle(getString(R.string.settings));
            }
            mResetPinRL = findViewById(R.id.rl_reset_pin);
            mResetPatternRL = findViewById(R.id.rl_reset_pattern);

            mSwitchPatternTrail = findViewById(R.id.btn_hide_pattern_trail);
            mSwitchPatternVibration = findViewById(R.id.btn_pattern_vibration);
            mSwitchNotifyNewApps = findViewById(R.id.btn_notify_new_apps);


            // Detach listeners while restoring the saved state so it isn't written back
            mSwitchPatternTrail.setOnCheckedChangeListener(null);
            mSwitchPatternTrail.setChecked(Utility.getSharePref(mContext, "pattern_trail"));
            mSwitchPatternTrail.setOnCheckedChangeListener(new SwitchToggleListener(HIDE_PATTERN_TRAIL));

            mSwitchPatternVibration.setOnCheckedChangeListener(null);
            mSwitchPatternVibration.setChecked(Utility.getSharePref(mContext, "pattern_vibration"));
            mSwitchPatternVibration.setOnCheckedChangeListener(new SwitchToggleListener(PATTERN_VIBRATION));

            mSwitchNotifyNewApps.setOnCheckedChangeListener(null);
            mSwitchNotifyNewApps.setChecked(Utility.getSharePref(mContext, "notify_new_apps"));
            mSwitchNotifyNewApps.setOnCheckedChangeListener(new SwitchToggleListener(NOTIFY_NEW_APPS));

            mRadioGroup = findViewById(R.id.radio);
            mRadioBtnPatternLock = findViewById(R.id.rad_Pattern);
            mRadioBtnPinLock = findViewById(R.id.rad_Pin);

            mResetPinRL.setOnClickListener(this);
            mResetPatternRL.setOnClickListener(this);

            // Default and pattern lock both select the pattern button; a lock type matching no
            // case leaves the group unchecked.
            switch (mAppInfo.getLockType()){
                case Constant.TYPE_DEFAULT_LOCK:
                    mRadioGroup.check(R.id.rad_Pattern);
                    break;
                case Constant.TYPE_PATTERN_LOCK:
                    mRadioGroup.check(R.id.rad_Pattern);
                    break;
                case Constant.TYPE_PIN_LOCK:
                    mRadioGroup.check(R.id.rad_Pin);
                    break;
            }

            // Attached after the initial check, so showing the current type does not trigger a
            // save.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rad = group.findViewById(checkedId);
                    switch (rad.getId()) {
                        case R.id.rad_Pattern:

                            mAppInfo.setLockType(Constant.TYPE_PATTERN_LOCK);
                            Utility.saveAppInfo(mContext, mAppInfo);
                            break;
                        case R.id.rad_Pin:
                            mAppInfo.setLockType(Constant.TYPE_PIN_LOCK);
                            Utility.saveAppInfo(mContext, mAppInfo);
                            break;
                        default:
                            // Reached only for an id other than the two buttons.
                            mAppInfo.setLockType(Constant.TYPE_DEFAULT_LOCK);
                            Utility.saveAppInfo(mContext, mAppInfo);
                            break;
                    }
                }
            });

        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes settings; the call still goes on to the superclass.
            case android.R.id.home:
                AppLog.d("home");
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results are ignored, so the stored credential stays unchanged.
        if (requestCode == REQ_PIN) {
            if (resultCode == RESULT_OK) {
                // Extra set by PinLockScreenActivity when it returns a confirmed PIN.
                String pinLock = intent.getStringExtra("pin_lock");

                AppLog.d("newPin received");
                mAppInfo.setNewPin(pinLock);
                Utility.saveAppInfo(this, mAppInfo);

            }
        }else if (requestCode == REQ_PATTERN) {
            if (resultCode == RESULT_OK) {
                // The new pattern is read from the "pattern_lock" extra of the returned intent.
                String pattern = intent.getStringExtra("pattern_lock");
                AppLog.d("newPattern received");
                mAppInfo.setNewPattern(pattern);
                Utility.saveAppInfo(this, mAppInfo);
            }
        }
    }

    private class SwitchToggleListener implements CompoundButton.OnCheckedChangeListener {

        private int mType;

        public SwitchToggleListener(int type) {
            mType = type;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each type writes its own preference key, the same key onCreate reads, so a toggle
            // survives the next visit.
            if (mType == HIDE_PATTERN_TRAIL) {
                Utility.setSharePref(mContext, "pattern_trail", isChecked);

            } else if (mType == PATTERN_VIBRATION) {
                Utility.setSharePref(mContext, "pattern_vibration", isChecked);


            } else if (mType == NOTIFY_NEW_APPS) {
                Utility.setSharePref(mContext, "notify_new_apps", isChecked);


            }
        }


    }

    @Override
    public void onClick(View v) {

        // Passing this app's package name makes the PIN or pattern screen return the new value as
        // a result instead of saving it, so onActivityResult does the save.
        Intent intent = new Intent(mContext, PinLockScreenActivity.class);
        // The intent starts out aimed at the PIN screen; the pattern case retargets it with
        // setClass instead of building a second intent.
        switch (v.getId()) {

            case R.id.rl_reset_pin:
                intent.putExtra("package_name", getPackageName());
                startActivityForResult(intent,REQ_PIN);
                break;
            case  R.id.rl_reset_pattern:
                intent.setClass(mContext, PatternLockScreenActivity.class);
                intent.putExtra("package_name", getPackageName());
                startActivityForResult(intent,REQ_PATTERN);

                break ;

        }
    }
}
