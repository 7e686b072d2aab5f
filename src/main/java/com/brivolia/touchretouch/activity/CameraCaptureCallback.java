package com.brivolia.touchretouch.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.FileUtil;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.support.PermissionHelper;

/**
 * Starts the camera after the required permissions have been granted.
 */
class CameraCaptureCallback implements PermissionHelper.PermissionCallback {

    /**
     * Main activity instance that launches the camera.
     */
    final MainActivity mainActivity;

    /**
     * Creates the callback bound to the given main activity.
     */
    CameraCaptureCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Opens the system camera app once the permission request completes.
     */
    @Override
    public void onPermissionResult(boolean permissionGranted) {
        if (!permissionGranted) {
            mainActivity.permissionHelper.showSettingsDialog(R.string.Oops, R.string.no_camera_permission_tip);
        } else {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                // Every capture targets the same fixed file, so each new photo overwrites the last
                // one. The path is kept in the static MainActivity.cameraFile, which all
                // MainActivity instances share.
                MainActivity.cameraFile = FileUtil.createFile(StoragePaths.getInstance().getRetouchDir() + "camera/" + "TempPhoto.jpg");
                MainActivity.cameraFile.setWritable(true);
                // These read and write grants let the camera app write through the content URI
                // passed in EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The authority must equal the FileProvider authority declared for the app.
                // Otherwise getUriForFile throws IllegalArgumentException, which the Throwable
                // catch reports with a short message, and the camera never opens.
                final String providerBase = MyApplication.appContext.getApplicationInfo().packageName + ".fileprovider";
                Uri uri = FileProvider.getUriForFile(MyApplication.appContext, providerBase, MainActivity.cameraFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 1000 is what identifies this capture when the result comes back.
                mainActivity.startActivityForResult(intent, 1000);
            } catch (SecurityException e) {
                mainActivity.permissionHelper.showSettingsDialog(R.string.Oops, R.string.no_camera_permission_tip);
                e.printStackTrace();
            } catch (Throwable e) {
                Toast.makeText(mainActivity, R.string.Oops, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
