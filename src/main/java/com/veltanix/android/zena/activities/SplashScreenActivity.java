/*
 * Shows a splash screen, makes sure READ_PHONE_STATE is granted, then routes the user. The timer
 * built in onCreate starts right away when the permission is already held, or from
 * onRequestPermissionsResult once it is granted. When the timer finishes, it opens ZenaActivity
 * for a signed-in user or SetupUserActivity otherwise.
 */
package com.veltanix.android.zena.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.veltanix.android.zena.R;
import com.veltanix.android.zena.utils.PreferencesManager;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult to tell this permission request apart
     * from others.
     */
    private final static int READ_PHONE_STATE_REQUEST_CODE = 60;

    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Runs for 1000 ms in total. onTick does nothing, so only onFinish matters.
        mCountDownTimer = new CountDownTimer(1000, 3000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isUserSignedIn()) {
                    setMainActivity();
                } else {
                    setSetupActivity();
                }
            }
        };

        // requestPermission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mCountDownTimer.start();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash screen that is left or rebuilt before the timer ends routes nowhere.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Same rule as in SetupUserActivity: both the stored email and phone must be non-empty.
     */
    public boolean isUserSignedIn() {
        if (PreferencesManager.getInstance(SplashScreenActivity.this).getEmail().equals("")
                || PreferencesManager.getInstance(SplashScreenActivity.this).getPhone().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    private void setMainActivity() {
        Intent intent = new Intent(getApplicationContext(), ZenaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setSetupActivity() {
        Intent intent = new Intent(getApplicationContext(), SetupUserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_PHONE_STATE_REQUEST_CODE) {
            // An empty permissions array, as from a cancelled request, or a denial shows a toast
            // and closes this activity without routing anywhere.
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCountDownTimer.start();
            } else {
                showToast(this, "Permission failed", false);
                finish();
            }
        }
    }
}
