/*
 * Lets the user set per-app lock options for the package passed as the "package_name" extra:
 * whether custom settings apply, a daily lock time window, pattern or PIN lock type, and a new PIN
 * or pattern. The AppInfo loaded in onCreate is the one shared state. Switches, the radio group,
 * the time picker callback and results from the PIN and pattern screens all write into it, and
 * initLayout redraws the views from it. Nothing is saved until updateData runs on Up or Back,
 * which stores the AppInfo and returns the package name to the caller with RESULT_OK.
 */
package com.solsaria.applock.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.solsaria.applock.AppLog;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Constant;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

public class AppCustomSettingsActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQ_PIN = 0x00000001;
    public static final int REQ_PATTERN = 0x00000002;

    /**
     * Type tags given to SwitchToggleListener to pick the branch that handles a toggle; they are
     * distinct from the values 1 and 2 the listener also tests.
     */
    public static final int CUSTOM_SETTINGS_TYPE = 0x00000003;
    public static final int CHANGE_DATE_TYPE = 0x00000004;
    public static final int CHANGE_PIN_TYPE = 0x00000005;
    public static final int CHANGE_PATTERN_TYPE = 0x00000006;

    private ActionBar mActionbar;
    LinearLayout mLockScreenTypeLayout;
    Switch mSwitchCustomSettings;
    RelativeLayout mChangePinLayout;
    RelativeLayout mChangePatternLayout;
    LinearLayout mDetailLayout;
    LinearLayout mSetTimeLayout;
    Switch mSwitchSetTime;
    Switch mSwitchChangePin;
    Switch mSwitchChangePattern;
    TextView mSetTimeContent;
    TextView mChangePinContent;
    TextView mChangePatternContent;
    RelativeLayout mTimeContentLayout;
    ImageView mSetTimeBtn;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioBtnPinLock;
    private RadioButton mRadioBtnPatternLock;

    private Context mContext;
    /**
     * Loaded in onCreate and changed in place by every handler; it is written to storage only in
     * updateData.
     */
    private AppInfo mAppInfo = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_custom_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        String packageName = getIntent().getStringExtra("package_name");
        AppLog.d("package name:" + packageName);
        // If the package cannot be resolved the screen closes at once, and the early return keeps
        // the view setup below from using a null AppInfo.
        mAppInfo = Utility.getAppInfo(mContext, packageName, true);
        if (mAppInfo == null) {
            finish();
            return;
        }
        // Opening these settings marks the app as locked; this lasts only if updateData later
        // saves the AppInfo.
        mAppInfo.setIsLocked(true);

        mActionbar = getSupportActionBar();
        if (mActionbar != null) {
            mActionbar.setDisplayShowTitleEnabled(true);
            mActionbar.setDisplayHomeAsUpEnabled(true);
            mActionbar.setTitle(mAppInfo.getName());
            mActionbar.setIcon(mAppInfo.getIcon());
        }

        mTimeContentLayout = findViewById(R.id.rl_time_content);
        mChangePinLayout = findViewById(R.id.rl_change_pin);
        mChangePatternLayout = findViewById(R.id.rl_change_pattern);
        mDetailLayout = findViewById(R.id.ln_detail_layout);
        mSetTimeLayout = findViewById(R.id.ln_set_time);
        mLockScreenTypeLayout = findViewById(R.id.ln_lock_type);

        mSwitchCustomSettings = findViewById(R.id.btn_custom_settings);
        mSwitchSetTime = findViewById(R.id.btn_set_time);
        mSwitchChangePin = findViewById(R.id.btn_change_pin);
        mSwitchChangePattern = findViewById(R.id.btn_change_pattern);

        mRadioGroup = findViewById(R.id.radio);
        mRadioBtnPatternLock = findViewById(R.id.rad_Pattern);
        mRadioBtnPinLock = findViewById(R.id.rad_Pin);

        mSetTimeContent = findViewById(R.id.set_time_content);
        mChangePinContent = findViewById(R.id.change_pin_content);
        mChangePatternContent = findViewById(R.id.change_pattern_content);
        mSetTimeBtn = findViewById(R.id.btn_date);
        mSetTimeBtn.setOnClickListener(this);

        // The checked state is restored before the listener is attached, so restoring it does not
        // run the custom settings handler.
        mSwitchCustomSettings.setChecked(mAppInfo.getIsCustomSettings());
        mSwitchCustomSettings.setOnCheckedChangeListener(new SwitchToggleListener(CUSTOM_SETTINGS_TYPE));
        // Lock types: 0 = default, 1 = pattern, 2 = pin
        switch (mAppInfo.getLockType()) {
            // A default lock type is shown as pattern; a lock type outside these three cases
            // leaves the group with nothing checked.
            case Constant.TYPE_DEFAULT_LOCK: {
                mRadioGroup.check(R.id.rad_Pattern);

                break;
            }

            case Constant.TYPE_PATTERN_LOCK: {
                mRadioGroup.check(R.id.rad_Pattern);

                break;
            }

            case Constant.TYPE_PIN_LOCK: {
                mRadioGroup.check(R.id.rad_Pin);

                break;
            }


        }
        // Attached after the initial check, so restoring the saved type does not rewrite it: a
        // stored default type stays default until the user taps a button, which then sets pattern
        // or PIN.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = radioGroup.findViewById(i);
                switch (radioButton.getId()) {
                    case R.id.rad_Pattern:
                        mAppInfo.setLockType(Constant.TYPE_PATTERN_LOCK);
                        break;
                    case R.id.rad_Pin:
                        mAppInfo.setLockType(Constant.TYPE_PIN_LOCK);
                        break;
                    default:
                        mAppInfo.setLockType(Constant.TYPE_DEFAULT_LOCK);
                        break;

                }
            }
        });
        initLayout();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so this redraw reflects a PIN or pattern that
        // just came back. After a cancelled PIN screen getNewPin is still empty, the checked PIN
        // switch is set back to unchecked, and its listener clears the pending PIN.
        initLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK stores the value; any other result leaves the previous new PIN or pattern
        // as it was.
        if (requestCode == REQ_PIN) {
            if (resultCode == RESULT_OK) {
                String newPin = intent.getStringExtra("pin_lock");
                AppLog.d("newPin received");
                mAppInfo.setNewPin(newPin);
            }
        } else if (requestCode == REQ_PATTERN) {
            if (resultCode == RESULT_OK) {
                String newPattern = intent.getStringExtra("pattern_lock");
                AppLog.d("newPattern received");
                mAppInfo.setNewPattern(newPattern);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                AppLog.d("home");
                // Up behaves like Back: the result is set and the settings are saved before the
                // activity closes.
                updateData();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_date:
                setTimeDaily();
                break;
        }
    }

    /**
     * @param view          The View associated with this listener.
     * @param startHour     The start hour that was set.
     * @param startMinute   The start minute that was set.
     * @param endHour       The end hour that was set.
     * @param endMinute     The end minute that was set.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int startHour, int startMinute, int endHour, int endMinute) {
        AppLog.d(startHour + " : " + endHour);
        // Stores the picked start and end of the daily window, then rebuilds the summary from the
        // stored values rather than from the raw arguments.
        mAppInfo.setLockTime(startHour, startMinute, endHour, endMinute);
        mSetTimeContent.setText(String.format(getString(R.string.time_content), mAppInfo.getStartTime(), mAppInfo.getEndTime()));
    }

    /**
     * Rebuilds every control from mAppInfo; called from onCreate, from onResume and after custom
     * settings is toggled. The detail switches and both radio buttons are enabled only while
     * custom settings is on.
     */
    private void initLayout() {
        mSwitchSetTime.setEnabled(mAppInfo.getIsCustomSettings());
        mSwitchChangePin.setEnabled(mAppInfo.getIsCustomSettings());
        mSwitchChangePattern.setEnabled(mAppInfo.getIsCustomSettings());
        mRadioBtnPatternLock.setEnabled(mAppInfo.getIsCustomSettings());
        mRadioBtnPinLock.setEnabled(mAppInfo.getIsCustomSettings());

        if (mAppInfo.getIsCustomSettings()) {

            mDetailLayout.setEnabled(true);
            // Each switch gets its checked state before its new listener, so the first pass from
            // onCreate does not start handlers such as opening the PIN screen.
            mSwitchSetTime.setChecked(mAppInfo.hasLockTime());
            mSwitchSetTime.setOnCheckedChangeListener(new SwitchToggleListener(CHANGE_DATE_TYPE));
            if (mAppInfo.hasLockTime()) {
                mSetTimeBtn.setVisibility(View.VISIBLE);
            } else {
                mSetTimeBtn.setVisibility(View.INVISIBLE);
            }
            // A null or empty new PIN counts as unchanged.
            if (TextUtils.isEmpty(mAppInfo.getNewPin())) {
                mSwitchChangePin.setChecked(false);
                mChangePinContent.setText(getString(R.string.pin_not_changed));
            } else {
                mSwitchChangePin.setChecked(true);
                mChangePinContent.setText(getString(R.string.pin_changed));
            }
            mSwitchChangePin.setOnCheckedChangeListener(new SwitchToggleListener(CHANGE_PIN_TYPE));
            if (TextUtils.isEmpty(mAppInfo.getNewPattern())) {
                mSwitchChangePattern.setChecked(false);
                mChangePatternContent.setText(getString(R.string.pattern_not_changed));
            } else {
                mSwitchChangePattern.setChecked(true);
                mChangePatternContent.setText(getString(R.string.pattern_changed));
            }
            mSwitchChangePattern.setOnCheckedChangeListener(new SwitchToggleListener(CHANGE_PATTERN_TYPE));
        } else {
            // With custom settings off the listeners are removed, so the disabled switches run no
            // handler; the stored time, PIN and pattern are left as they are and only the labels
            // and time button reset.
            mSwitchSetTime.setOnCheckedChangeListener(null);
            mSwitchChangePin.setOnCheckedChangeListener(null);
            mSwitchChangePattern.setOnCheckedChangeListener(null);
            mChangePinContent.setText(getString(R.string.pin_not_changed));
            mChangePatternContent.setText(getString(R.string.pattern_not_changed));
            mSetTimeBtn.setVisibility(View.INVISIBLE);
        }


        // The time summary is refreshed in both branches from the values held in mAppInfo.
        mSetTimeContent.setText(String.format(getString(R.string.time_content), mAppInfo.getStartTime(), mAppInfo.getEndTime()));


    }


    /**
     * One listener class serves every switch; the type given to the constructor selects the branch
     * in onCheckedChanged.
     */
    private class SwitchToggleListener implements CompoundButton.OnCheckedChangeListener {
        private int mType;
        private Switch mSwitch;

        public SwitchToggleListener(int type) {
            mType = type;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
            if (mType == 1) {

                Utility.setSharePref(mContext, "auto_backup", bChecked);
                initLayout();

            } else if (mType == 2) {

                Utility.setSharePref(mContext, "backup_notification", bChecked);

            } else if (mType == CUSTOM_SETTINGS_TYPE) {

                // The model is updated first, then initLayout enables or disables and rewires the
                // detail controls to match.
                mDetailLayout.setEnabled(bChecked);
                mAppInfo.setIsCustomSettings(bChecked);
                initLayout();
            } else if (mType == CHANGE_DATE_TYPE) {
                if (bChecked) {
                    mSetTimeBtn.setVisibility(View.VISIBLE);
                    // Default lock window: 08:00 - 17:00
                    mAppInfo.setLockTime(8, 0, 17, 0);

                } else {
                    mSetTimeBtn.setVisibility(View.INVISIBLE);
                    // Turning the window off stores all zeros, so turning it on again starts from
                    // the default window, not from the previous one.
                    mAppInfo.setLockTime(0, 0, 0, 0);
                }
                mSetTimeContent.setText(String.format(getString(R.string.time_content), mAppInfo.getStartTime(), mAppInfo.getEndTime()));
            } else if (mType == CHANGE_PIN_TYPE) {
                if (bChecked) {
                    // The new PIN arrives later in onActivityResult; if none is stored, the next
                    // initLayout unchecks this switch again.
                    Intent intent = new Intent(mContext, PinLockScreenActivity.class);
                    intent.putExtra("package_name", mAppInfo.getPackageName());
                    startActivityForResult(intent, REQ_PIN);
                } else {
                    // Turning the switch off discards the pending new PIN.
                    mAppInfo.setNewPin(null);
                    mChangePinContent.setText(getString(R.string.pin_not_changed));
                }
            } else if (mType == CHANGE_PATTERN_TYPE) {
                if (bChecked) {
                    Intent intent = new Intent(mContext, PatternLockScreenActivity.class);
                    intent.putExtra("package_name", mAppInfo.getPackageName());
                    startActivityForResult(intent, REQ_PATTERN);
                } else {
                    mAppInfo.setNewPattern(null);
                    mChangePatternContent.setText(getString(R.string.pattern_not_changed));
                }
            }


        }
    }

    /**
     * Opens the range picker with the stored start and end as initial values; a chosen range comes
     * back through onTimeSet, while cancelling only logs and leaves the stored window unchanged.
     */
    private void setTimeDaily() {

        TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                mAppInfo.getStartHour(), mAppInfo.getStartMinute(), true, mAppInfo.getEndHour(), mAppInfo.getEndMinute());
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppLog.d("Dialog was cancelled");
            }
        });
        tpd.setStartTime(mAppInfo.getStartHour(), mAppInfo.getStartMinute());
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onBackPressed() {
        updateData();
        finish();

    }

    private void updateData() {

        // Returns RESULT_OK with the package name so the caller knows which app changed, then
        // saves the whole AppInfo; it runs before finish on both Back and Up.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("package_name", mAppInfo.getPackageName());
        setResult(RESULT_OK, returnIntent);


        Utility.saveAppInfo(AppCustomSettingsActivity.this, mAppInfo);
    }
}
