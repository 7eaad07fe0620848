/*
 * Shows one row for each missing permission, drawing over other apps and usage data access, and
 * sends the user to the matching system settings screen when a row is tapped. Each time the
 * activity resumes, including when the user comes back from settings, it rechecks both permissions
 * and hides the rows already granted. Once both are granted it closes itself and opens
 * MainActivity.
 */
package com.solsaria.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsaria.applock.MainActivity;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Utility;

public class RequestPermissionActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mOverlay,mAccessibility;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission_activity);

        mOverlay = findViewById(R.id.rl_overlay);
        mAccessibility = findViewById(R.id.rl_accessibility);

        mOverlay.setOnClickListener(this);
        mAccessibility.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts granted permissions; a count of two means overlay and usage data access are both
        // available.
        int permit = 0;
        if (Utility.hasOverlayPermission(this)) {

            permit++;
            mOverlay.setVisibility(View.GONE);
        }
        if (Utility.hasUsageDataEnabled(this)) {

            permit++;
            mAccessibility.setVisibility(View.GONE);
        }

        if(permit>=2){

            finish();
            // finish only marks this activity to close, so starting MainActivity after it still
            // works, and this screen is not left behind to return to.
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.rl_overlay:
                Toast.makeText(this,getString(R.string.permission_enable_overlay_popup),Toast.LENGTH_SHORT).show();
                // The package URI opens the overlay toggle for this app; no result handler is
                // defined here, so the recheck happens in onResume.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 0);
                break;
            case R.id.rl_accessibility:
                // On API 21 and 22 the user is sent to the security settings instead of the usage
                // access screen.
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP&&Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Toast.makeText(this, getString(R.string.permission_enable_accessibility_popup), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }else{

                    Toast.makeText(this, getString(R.string.permission_enable_accessibility_in_security_popup), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                }
                break;


        }


    }
}
