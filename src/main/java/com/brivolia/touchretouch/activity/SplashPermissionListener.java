/*
 * Receives one permission result from PermissionHelper and sends SplashActivity either into the
 * app or to a settings prompt built from string resources.
 */
package com.brivolia.touchretouch.activity;

import android.content.DialogInterface;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.PermissionHelper;

/**
 * SplashActivity 照片权限请求回调
 * granted → 进入主页；denied → 弹窗提示并关闭启动页
 */
class SplashPermissionListener implements PermissionHelper.PermissionCallback {
    final SplashActivity activity;

    SplashPermissionListener(SplashActivity activity) { this.activity = activity; }

    @Override
    public void onPermissionResult(boolean granted) {
        if (!granted) {
            activity.permissionRequester.showSettingsDialog(R.string.Oops, R.string.no_photos_permission_tip, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            // Returning here keeps a denied result from reaching goToMain, and the splash screen
            // closes only when the dialog is dismissed.
            return;
        }
        SplashActivity.goToMain(activity);
    }
}
