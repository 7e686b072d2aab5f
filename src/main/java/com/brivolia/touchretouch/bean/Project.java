/*
 * Describes one editing project whose files sit in a folder named by its numeric id inside the
 * StoragePaths project directory. The path constructor sizes the working canvas from device
 * memory, copies the picked file into the folder twice (as source and as result) and stamps
 * editTime. saveProjectInfo writes the object as info.json through JsonUtil and has DataManager
 * persist its id list. saveProject also registers the project as saved and writes the bitmap. Path
 * and action methods carry @JsonIgnore, so only fields reach JSON. MAX_SIZE is static, so each
 * path-based construction changes it for every project.
 */
package com.brivolia.touchretouch.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import app.image.ImageUtils;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.data.DataManager;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.support.DisplayRect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.JsonUtil;

import app.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class Project implements Serializable {

    public long id;
    public String name;

    public int width;
    public int height;
    public int tempWidth;
    public int tempHeight;

    public String image;
    public String source;

    public long editTime;
    public String endName = ".png";

    public boolean saved;

    private static final String TAG = "Project";
    /**
     * Longest allowed canvas side in pixels; the path constructor resets it from total RAM.
     */
    public static int MAX_SIZE = 1920;

    public Project() {
    }

    public Project(int width, int height) {
        // Random 64-bit id from the low bits of a UUID; it also names the project folder and may
        // be negative.
        this.id = UUID.randomUUID().getLeastSignificantBits();
        this.width = width;
        this.height = height;
        this.tempWidth = width;
        this.tempHeight = height;
        // This form sets no source name and copies no files.
        image = "result.png";
    }

    public Project(String sourcePath) {

        ActivityManager systemService = (ActivityManager) MyApplication.appContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (systemService != null) {
            systemService.getMemoryInfo(memoryInfo);
        }
        // Total RAM in GiB. For example, 8 GiB gives 8.0 > 6, so MAX_SIZE becomes 2560, while
        // exactly 4.0 fails the > 4 test and gets 1920. If no ActivityManager came back, totalMem
        // stays 0 and MAX_SIZE is 720.
        float gb = memoryInfo.totalMem * 1.0f / (1024 * 1024 * 1024);
        if (gb > 6) {
            MAX_SIZE = 2560;
        } else if (gb > 4) {
            MAX_SIZE = 2048;
        } else if (gb > 2) {
            MAX_SIZE = 1920;
        } else if (gb > 1) {
            MAX_SIZE = 1080;
        } else {
            MAX_SIZE = 720;
        }
        Log.e(TAG, "Project: " + gb + " " + MAX_SIZE);

        BitmapFactory.Options options = ImageUtils.decodeBounds(sourcePath);
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;

        id = UUID.randomUUID().getLeastSignificantBits();
        DisplayRect displayRect;
        // Images that fit keep their own size. For example, 800x600 with MAX_SIZE 1920 gives a
        // rect at (560, 660), sized 800x600.
        if (originWidth <= MAX_SIZE && originHeight <= MAX_SIZE) {
            // centered inside the MAX_SIZE square
            displayRect = new DisplayRect(MAX_SIZE / 2f - originWidth / 2f,
                    MAX_SIZE / 2f - originHeight / 2f, originWidth, originHeight);
        } else {
            // Larger images go to ImageUtils.fitRect with the square's side and the width/height
            // ratio.
            displayRect = ImageUtils.fitRect(MAX_SIZE, MAX_SIZE, (float) originWidth / originHeight);
        }

        // Only the rect's size is kept, truncated to int; its position is dropped.
        width = (int) displayRect.width;
        height = (int) displayRect.height;
        this.tempWidth = this.width;
        this.tempHeight = this.height;
        Log.e(TAG, "Project: " + originWidth + " " + originHeight);
        Log.e(TAG, "Project: " + width + " " + height);

        // Result and source names share the input's extension; for example, if the extension is
        // jpg, they become result.jpg and source.jpg.
        endName = "." + FileUtil.getFileExtension(sourcePath);
        image = "result" + endName;
        source = "source" + endName;

        // Both copies need id, image and source set above, because the target paths are built from
        // them.
        FileUtil.copy(sourcePath, getSourceImagePath());
        FileUtil.copy(sourcePath, getImagePath());
        editTime = System.currentTimeMillis();
    }

    @JsonIgnore
    public void deleteProject() {
        // The folder is deleted before DataManager drops the project from its records.
        String rootPath = getRootPath(id);
        if (!TextUtils.isEmpty(rootPath)) {
            FileUtil.delete(new File(rootPath));
        }
        DataManager.getInstance().deleteProject(this);
    }

    @JsonIgnore
    public static String getInfoPath(long id) {
        return getRootPath(id) + "info.json";
    }

    @JsonIgnore
    public static String getRootPath(long id) {
        // The trailing slash lets callers append a file name directly, as getInfoPath does.
        return StoragePaths.getInstance().getProjectDir() + id + "/";
    }

    @JsonIgnore
    public String getInfoPath() {
        return getInfoPath(id);
    }

    @JsonIgnore
    public String getRootPath() {
        return getRootPath(id);
    }

    @JsonIgnore
    public String getSourceImagePath() {
        return StoragePaths.getInstance().getProjectDir() + id + "/" + source;
    }

    @JsonIgnore
    public String getImagePath() {
        return StoragePaths.getInstance().getProjectDir() + id + "/" + image;
    }

    @JsonIgnore
    public String getWatermarkImagePath() {
        // Prefixes the result name, for example watermark-result.png.
        return StoragePaths.getInstance().getProjectDir() + id + "/" + "watermark-" + image;
    }

    @JsonIgnore
    public void saveProject(Bitmap bitmap) {
        // A null bitmap skips everything, including the info file.
        if (bitmap == null) {
            return;
        }
        // Info is written and the project registered before the bitmap is saved. editTime is
        // stamped again after the save, so the in-memory time can be later than the one stored in
        // info.json.
        saveProjectInfo();
        DataManager.getInstance().addSavedProject(this);
        ImageUtils.saveBitmap(bitmap, getImagePath());
        editTime = System.currentTimeMillis();
    }

    @JsonIgnore
    public void saveProjectInfo() {
        // Stamped before serialising, so the JSON carries the new time.
        editTime = System.currentTimeMillis();

        try {
            String json = JsonUtil.toJson(this);
            if (json != null) {
                FileUtil.write(json, getInfoPath());
                DataManager.getInstance().saveProjectIds();
            }
        } catch (Exception e) {
            // Errors during conversion or writing are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("Project{")
                .append("id=").append(id)
                .append(", name='").append(name).append('\'')
                .append(", width=").append(width)
                .append(", height=").append(height)
                .append(", tempWidth=").append(tempWidth)
                .append(", tempHeight=").append(tempHeight)
                .append(", image='").append(image).append('\'')
                .append(", source='").append(source).append('\'')
                .append(", editTime=").append(editTime)
                .append(", endName='").append(endName).append('\'')
                .append(", saved=").append(saved)
                .append('}')
                .toString();
    }

    /**
     * Returns true when the temp size is unchanged and false when it differs, and stores the new
     * size either way. For example, a stored 800x600 called with 800x600 returns true.
     */
    public boolean updateTmpWidthHeight(int tempWidth, int tempHeight) {
        // 是否改变 如果改变了则返回false
        boolean b = this.tempHeight == tempHeight && this.tempWidth == tempWidth;
        this.tempHeight = tempHeight;
        this.tempWidth = tempWidth;
        return b;
    }

    /**
     * Gives the real and temp size the same values, then rewrites info.json, which also refreshes
     * editTime.
     */
    public void updateWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        updateTmpWidthHeight(width, height);
        saveProjectInfo();
    }

}
