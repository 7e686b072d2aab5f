/*
 * Works out and creates the app's folders on external storage and hands their paths out from one
 * shared instance. initDirs fills every path field in one pass under <storage>/retouch/, with work
 * folders in .works, temporary files in .temp and a camera folder under DCIM. Each getter runs
 * initDirs when its field is empty, then recreates its folder if it has been deleted since. When
 * storage is not mounted, initDirs only shows a toast and the fields stay as they were.
 */
package com.brivolia.touchretouch.data;

import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.support.ToastUtil;

import java.io.File;

import app.util.FileUtil;

public class StoragePaths {

    static {
        String path = MyApplication.appContext.getFilesDir().getPath();
        String str = File.separator;
    }

    /**
     * 外部存储的根目录
     */
    private String rootDir;
    /**
     * 根目录的下一级目录，"retouch"目录
     */
    private String retouchDir;
    /**
     * 保存临时文件的目录
     */
    private String tempDir;
    /**
     * 保存项目的目录
     */
    private String projectDir;
    /**
     * 保存图片的目录
     */
    private String imagesDir;
    /**
     * 保存视频的目录
     */
    private String videosDir;

    /**
     * Set and created by initDirs alongside the other work folders.
     */
    private String musicsDir;

    /**
     * Holds projectIds.json and saveIds.json, the file copies of the id lists that DataManager
     * also keeps in preferences.
     */
    private String configDir;

    /**
     * Lies under DCIM on external storage, outside retouchDir.
     */
    private String cameraDir;

    private static volatile StoragePaths instance;

    private StoragePaths() {
    }

    public static StoragePaths getInstance() {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths();
                }
            }
        }
        return instance;
    }

    /**
     * 清空临时文件夹
     */
    public void clearTempDir() {
        if (tempDir == null || tempDir.equals("")) {
            return;
        }
        if (!TextUtils.isEmpty(tempDir)) {
            FileUtil.delete(new File(tempDir));
        }
    }

    /**
     * Unlike the other getters, this one does not recreate its folder if it was deleted after
     * initDirs ran.
     */
    public String getRetouchDir() {
        if (retouchDir == null || retouchDir.equals("")) {
            initDirs();
        }
        return retouchDir;
    }

    public String getCameraDir() {
        if (cameraDir == null || cameraDir.equals("")) {
            initDirs();
        }
        // When storage was not mounted, cameraDir is still null and new File(null) throws
        // NullPointerException, which this catch absorbs, so null is returned; the other getters
        // behave the same way.
        try {
            File cameraDirFolder = new File(cameraDir);
            if (!cameraDirFolder.exists()) {
                cameraDirFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraDir;
    }


    public String getImagesDir() {
        if (imagesDir == null || imagesDir.equals("")) {
            initDirs();
        }
        try {
            File imagesDirFolder = new File(imagesDir);
            if (!imagesDirFolder.exists()) {
                imagesDirFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagesDir;
    }

    public String getConfigDir() {
        if (configDir == null || configDir.equals("")) {
            initDirs();
        }
        try {
            File configDirFolder = new File(configDir);
            if (!configDirFolder.exists()) {
                configDirFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configDir;
    }

    public String getProjectDir() {
        if (projectDir == null || projectDir.equals("")) {
            initDirs();
        }
        try {
            File projectDirFolder = new File(projectDir);
            if (!projectDirFolder.exists()) {
                projectDirFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return projectDir;
    }

    public String getVideosDir() {
        if (videosDir == null || videosDir.equals("")) {
            initDirs();
        }
        try {
            File videosDirFolder = new File(videosDir);
            if (!videosDirFolder.exists()) {
                videosDirFolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videosDir;
    }

    /**
     * Builds every path from the storage root: for example, /storage/emulated/0 gives rootDir
     * /storage/emulated/0/ and retouchDir /storage/emulated/0/retouch/. It then creates each
     * folder that is missing, each mkdirs in its own try so one failure does not stop the rest.
     */
    public void initDirs() {
        // 检查sd卡是否已挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStorageDirectory();

            rootDir = sdcard.getAbsolutePath() + File.separator;
            File retouchDirFolder = new File(rootDir + "retouch" + File.separator);
            try {
                if (!retouchDirFolder.exists()) {
                    retouchDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            retouchDir = retouchDirFolder.getAbsolutePath() + File.separator;

            tempDir = this.retouchDir + "/.temp" + File.separator;
            File folder = new File(tempDir);
            try {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            configDir = this.retouchDir + "/.works/config/";
            File configDirFolder = new File(configDir);
            try {
                if (!configDirFolder.exists()) {
                    configDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            projectDir = this.retouchDir + "/.works/project/";
            File projectDirFolder = new File(projectDir);
            try {
                if (!projectDirFolder.exists()) {
                    projectDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            imagesDir = this.retouchDir + "/.works/images/";
            File imagesDirFolder = new File(imagesDir);
            try {
                if (!imagesDirFolder.exists()) {
                    imagesDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            musicsDir = this.retouchDir + "/.works/musics/";
            File musicsDirFolder = new File(musicsDir);
            try {
                if (!musicsDirFolder.exists()) {
                    musicsDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            videosDir = this.retouchDir + "/.works/videos/";
            File videosDirFolder = new File(videosDir);
            try {
                if (!videosDirFolder.exists()) {
                    videosDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sdcard.toString() gives the root without the trailing separator, so exactly one
            // slash precedes DCIM.
            cameraDir = sdcard.toString() + "/DCIM/retouch/";
            File cameraDirFolder = new File(cameraDir);
            try {
                if (!cameraDirFolder.exists()) {
                    cameraDirFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only the toast is shown, so the path fields are null if this is the first call.
            ToastUtil.show(MyApplication.appContext.getResources().getString(R.string.sdcard_not_exist), Toast.LENGTH_SHORT);
        }
    }
}
