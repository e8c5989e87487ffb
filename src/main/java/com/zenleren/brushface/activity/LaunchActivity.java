/*
 * Shows a launch screen for 1.5 seconds and then opens either the guide screen or the main screen.
 * The guide opens when the installed version compares greater than the one saved in preferences,
 * and the current version is saved just before it opens. Pressing back cancels the pending jump.
 */
package com.zenleren.brushface.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.VersionUtil;

public class LaunchActivity extends AppCompatActivity {
    private String savedVersion;
    private String currentVersion;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved version is empty until the guide has been shown once.
        savedVersion = SpUtils.getString(getBaseContext(), "preAppVersion", "");
        currentVersion = getAppVersionName();
        handler.postDelayed(jumpRunnable, 1500);
    }

    private String getAppVersionName() {
        // Stays an empty string if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            if (VersionUtil.compareVersion(currentVersion, savedVersion) > 0) {
                // The version is saved before the guide opens, so later launches of the same
                // version go straight to the main screen.
                SpUtils.saveString(getBaseContext(), "preAppVersion", currentVersion);
                startActivity(new Intent(getBaseContext(), GuideActivity.class));
            } else {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            }
            // Finishing removes this screen, so back from the next screen does not return to it.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing the posted runnable stops the delayed jump from opening a screen after the user
        // has left.
        if (jumpRunnable != null) {
            handler.removeCallbacks(jumpRunnable);
        }
    }
}
