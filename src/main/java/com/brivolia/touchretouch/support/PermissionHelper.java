/*
 * Requests runtime permissions for one activity and reports the outcome as a single yes or no to a
 * callback, and shows a dialog leading to the app's system settings page. The activity must
 * forward its own onRequestPermissionsResult here, because the request uses the fixed code 10 and
 * only that code is handled.
 */
package com.brivolia.touchretouch.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.dialog.MessageDialog;

public class PermissionHelper {

    private Activity activity;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, PermissionCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    public void requestPermissions(String[] permissions){
        // Already-granted permissions skip the system request and answer true at once, and an
        // empty array also counts as granted; otherwise all of them, granted ones included, are
        // requested together.
        boolean granted = true;
        for( String permission : permissions){
            granted = granted && (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }

        if(!granted) {
            ActivityCompat.requestPermissions(activity, permissions, 10);
        }else{
           callback.onPermissionResult(true);
        }
    }

    public void showSettingsDialog(int titleResId, int messageResId){
        showSettingsDialog(titleResId,messageResId,null);
    }

    public void showSettingsDialog(int titleResId, int messageResId, DialogInterface.OnDismissListener onDismissListener){

        String titleStr = activity.getString(titleResId);
        String messageStr = activity.getString(messageResId);

        showDialog(titleStr,messageStr,onDismissListener);
    }

    public void showDialog(String title,String msg, DialogInterface.OnDismissListener onDismissListener){

        MessageDialog messageDialog = new MessageDialog(activity, title, msg, activity.getString(R.string.Settings), new MessageDialog.MessageDialogCallback() {
            @Override
            public void onSettings() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name opens its details page in system
                // settings.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }

            @Override
            public void cancel() {
            }
        });
        messageDialog.show();

        // The listener is attached after show, and only when one is given; the two-argument
        // overload passes null.
        if(null != onDismissListener){
            messageDialog.setOnDismissListener(onDismissListener);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults){
        if ( requestCode != 10) {
            return ;
        }

        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied.
        boolean allGranted = grantResults.length > 0;
        for(int result : grantResults){
            allGranted = allGranted &&  (result == PackageManager.PERMISSION_GRANTED);
        }

        if(allGranted){
          callback.onPermissionResult(true);
        }else{
           callback.onPermissionResult(false);
        }
    }

    public interface PermissionCallback{
        void onPermissionResult(boolean granted);
    }
}
