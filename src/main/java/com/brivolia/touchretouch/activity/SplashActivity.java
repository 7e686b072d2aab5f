/*
 * Shows the splash layout and, after a short delay, asks for storage read and write permissions
 * through a PermissionHelper created on first use. Framework permission results are passed back to
 * that helper. goToMain starts directory setup and config loading on a background thread, opens
 * MainActivity and finishes the splash without waiting for that work.
 */
package com.brivolia.touchretouch.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.PermissionHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Null until the delayed task runs, so a result that arrives earlier is ignored by
     * onRequestPermissionsResult.
     */
    PermissionHelper permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A splash started on top of an existing task closes right away, so the permission request
        // and main screen launch don't run twice.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        // The request waits 32 ms on the main thread, and the posted task keeps a reference to
        // this activity until it runs.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            if(permissionRequester == null){
                permissionRequester = new PermissionHelper(this,new SplashPermissionListener(this));
            }
            permissionRequester.requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            });
        },32L);
    }

    /**
     * MainActivity starts straight after the background task is queued, so it can run before the
     * directories or config are ready.
     */
    static void goToMain(SplashActivity splashActivity){
        ThreadHelper.runBackground(() -> {
            StoragePaths.getInstance().initDirs();

            ConfigManager.getInstance().loadConfig();
        });
        splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
        splashActivity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(permissionRequester != null){
            // The permissions array is not passed on; the helper gets only the request code and
            // the grant results.
            permissionRequester.onRequestPermissionsResult(requestCode,grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
