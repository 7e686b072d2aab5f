/*
 * Finds the two segmentation model files (seg_4.bin and seg_4.param.bin) and starts a download for
 * each one that is missing. Each file is checked on its own, so when only one is present only the
 * other is fetched. Remote names pass through ImageUtils.escapeString.
 */
package com.prilaren.ncnn4j;

import app.image.ImageUtils;

import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.support.download.DownloadHelper;

import java.io.File;

public class HumanSegModels {
    public static void preloadModels() {
        if (!new File(getBinPath()).exists()) {
            DownloadHelper.getInstance().download("seg_4.bin",
                    ImageUtils.escapeString("humanSeg/seg_4.bin"), getBinPath(), null);
        }

        if (!new File(getParamPath()).exists()) {
            DownloadHelper.getInstance().download("seg_4.param.bin",
                    ImageUtils.escapeString("humanSeg/seg_4.param.bin"), getParamPath(), null);
        }
    }

    public static String getBinPath() {
        // The relative path is joined straight onto getVideosDir() with no separator added.
        return StoragePaths.getInstance().getVideosDir() + "humanSeg/seg_4.bin";
    }

    public static String getParamPath() {
        return StoragePaths.getInstance().getVideosDir() + "humanSeg/seg_4.param.bin";
    }
}
