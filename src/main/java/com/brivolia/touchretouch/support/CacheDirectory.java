/*
 * Builds and creates, once per process, a root folder named "GZY" plus the last package segment,
 * placed on external storage when it is mounted and in the app's internal cache otherwise.
 * getSubDirectory hangs named folders under that root, recreating both levels if they were removed
 * since, and returns paths that end in a separator.
 */
package com.brivolia.touchretouch.support;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.brivolia.touchretouch.MyApplication;

import java.io.File;

public class CacheDirectory {
    private static final Context appContext = MyApplication.appContext;
    public static final CacheDirectory instance = new CacheDirectory();
    private String directory;

    private CacheDirectory() {
        if (appContext != null) {
            String packageName = appContext.getPackageName();
            // Example: package "com.brivolia.touchretouch" gives "GZYtouchretouch".
            String appName = "GZY" + packageName.substring(packageName.lastIndexOf(".") + 1);

            if (directory != null && !directory.equals("")) {
                new File(directory).delete();
            }

            StringBuilder sb = new StringBuilder();
            // Only the mounted state is checked; any other state falls back to the cache dir and
            // logs a hint about storage permission.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator);
            } else {
                sb.append(appContext.getCacheDir().getAbsolutePath()).append(File.separator);
                Log.d(CacheDirectory.class.getName(), "maybe need apply for SDcard permission (MOUNT_UNMOUNT_FILESYSTEMS/WRITE_EXTERNAL_STORAGE) or sd is not exist");
            }
            sb.append(appName).append(File.separator);

            directory = sb.toString();
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public String getSubDirectory(String subDir) {
        StringBuilder sb = new StringBuilder();
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // directory already ends with a separator, so subDir "thumb" yields root + "thumb/" with
        // no doubled slash.
        String newDir = sb.append(directory).append(subDir).append(File.separator).toString();
        File file = new File(newDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return newDir;
    }
}
