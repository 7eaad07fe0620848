/*
 * Records a new unlock pattern in two rounds: the user draws it, taps Continue, then draws it
 * again to confirm. A drawing is accepted only if isCorrectPattern passes and, in the confirm
 * round, it also matches the first one; only acceptance enables Continue. On the confirming
 * Continue the pattern goes back to the caller as the "pattern_lock" extra with RESULT_OK, or,
 * when no "package_name" extra was given, is saved as this app's own pattern before MainActivity
 * opens.
 */
package com.solsaria.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;
import com.solsaria.applock.AppLog;
import com.solsaria.applock.MainActivity;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

import java.util.List;

public class PatternLockScreenActivity extends Activity implements View.OnClickListener {
    private MaterialLockView materialLockView;
    private String mPackageName = null;
    /**
     * Last drawn pattern, kept even when rejected; copied into mPatternString when the first round
     * is continued.
     */
    private String mTemporaryPatternString;
    private String mPatternString;
    /**
     * False during the first drawing and true once Continue has captured it; nothing sets it back
     * to false.
     */
    private boolean mIsConfirmPattern;
    TextView mTitle;
    Button mReset;
    Button mContinue;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parttern_lock_screen);

        mPackageName = getIntent().getStringExtra("package_name");

        materialLockView = findViewById(R.id.pattern);
        mTitle = findViewById(R.id.pattern_title);
        mReset = findViewById(R.id.btn_reset);
        mContinue = findViewById(R.id.btn_continue);

        mReset.setOnClickListener(this);
        mContinue.setOnClickListener(this);
        // Continue stays disabled until an acceptable pattern is drawn.
        mContinue.setEnabled(false);

        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                AppLog.d("onPatternDetected:");
                mTemporaryPatternString = SimplePattern;
                // In the confirm round, a drawing whose string differs from the first one shows
                // Wrong and keeps Continue disabled, even when it is long enough.
                if (!isCorrectPattern(mTemporaryPatternString)) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    mContinue.setEnabled(false);
                } else if (mIsConfirmPattern && !TextUtils.equals(mPatternString, mTemporaryPatternString)) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    mContinue.setEnabled(false);
                } else {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    mContinue.setEnabled(true);
                }
                super.onPatternDetected(pattern, SimplePattern);


            }

            @Override
            public void onPatternStart() {
                AppLog.d("onPatternStart:");
                mTitle.setText(R.string.release_finger_when_done);
            }

            @Override
            public void onPatternCleared() {
                AppLog.d("onPatternCleared:");
            }

            @Override
            public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                AppLog.d("onPatternCellAdded:");
            }
        });

    }

    @Override
    public void onClick(View v) {
        AppLog.d("onClick");
        switch (v.getId()) {
            case R.id.btn_reset: {
                // Reset only clears the drawing; in the confirm round the first pattern and the
                // round itself stay in place.
                materialLockView.clearPattern();
                mContinue.setEnabled(false);
                break;
            }
            case R.id.btn_continue: {
                if (mIsConfirmPattern) {

                    Toast.makeText(PatternLockScreenActivity.this, getString(R.string.pattern_recorded), Toast.LENGTH_SHORT).show();
                    if (TextUtils.isEmpty(mPackageName)) {
                        // No target package: store the pattern for this app itself
                        AppInfo appInfo = Utility.getAppInfo(this, getPackageName(), true);
                        // If this app's own entry cannot be loaded, the screen closes without
                        // saving or opening MainActivity.
                        if (appInfo == null) {
                            finish();
                            return;
                        }
                        appInfo.setNewPattern(mPatternString);
                        appInfo.setIsLocked(true);
                        appInfo.setIsCustomSettings(true);
                        // The pattern is saved right here because no caller is waiting for a
                        // result on this path.
                        Utility.saveAppInfo(PatternLockScreenActivity.this, appInfo);
                        startActivity(new Intent(PatternLockScreenActivity.this, MainActivity.class));

                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("package_name", mPackageName);
                        returnIntent.putExtra("pattern_lock", mPatternString);
                        setResult(Activity.RESULT_OK, returnIntent);

                    }
                    finish();

                } else {
                    mIsConfirmPattern = true;
                    mTitle.setText(R.string.redraw_pattern_to_confirm);
                    materialLockView.clearPattern();
                    mContinue.setEnabled(false);
                    // The pattern accepted in round one becomes the reference that the confirm
                    // round must match.
                    mPatternString = mTemporaryPatternString;
                }

                break;
            }

        }
    }


    /**
     * Rejects a null, empty or too short string with a toast: a string of length 3 returns false,
     * and length 4 returns true.
     */
    private boolean isCorrectPattern(String SimplePattern) {
        if (TextUtils.isEmpty(SimplePattern) || SimplePattern.length() < 4) {
            Toast.makeText(PatternLockScreenActivity.this, getString(R.string.connect_at_least_4_dots), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


}
