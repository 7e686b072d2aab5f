/*
 * Describes a tutorial video and loads the tutorial list from a language-specific JSON asset. The
 * static guides list is a cache: getGuideFromJson fills it on first use, and changeGuideByLanguage
 * reloads it for the current language only once it exists. Each Guide downloads its video into the
 * videos directory and reports the outcome through a Boolean callback.
 */
package com.brivolia.touchretouch.bean;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.annotation.JsonIgnore;

import app.image.ImageUtils;

import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.support.AssetUtil;
import com.brivolia.touchretouch.support.LocaleManager;
import com.brivolia.touchretouch.support.download.DownloadHelper;
import com.brivolia.touchretouch.support.download.DownloadState;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Guide implements Serializable {

    /**
     * Fixed integer codes 0 to 7, one per name below.
     */
    public static final int BRUSH = 0;
    public static final int LASSO = 1;
    public static final int TARGETAREA = 2;
    public static final int RESTORE = 3;
    public static final int CLEANSER = 4;
    public static final int MASK = 5;
    public static final int PATCH = 6;
    public static final int STAMP = 7;

    private static final String JSON_NAME_EN = "guide/tutorial_en.json";
    private static final String JSON_NAME_ES = "guide/tutorial_es.json";
    private static List<Guide> guides;

    private String title;
    private String describe;
    private String fileName;

    /**
     * Does nothing before the first getGuideFromJson call, which then loads the current language.
     */
    public static void changeGuideByLanguage() {
        if (guides != null) {
            guides = JSON.parseArray(AssetUtil.instance.readText(getJsonFileName()), Guide.class);
        }
    }

    public static List<Guide> getGuideFromJson() {
        if (guides == null) {
            guides = new ArrayList<>();
            guides = JSON.parseArray(AssetUtil.instance.readText(getJsonFileName()), Guide.class);
        }
        return guides;
    }

    /**
     * Only "es" selects the Spanish file; "en" and every other language use the English file.
     */
    private static String getJsonFileName() {
        switch (LocaleManager.getCurrentLanguage()) {
            case "en":
            default:
                return JSON_NAME_EN;
            case "es":
                return JSON_NAME_ES;
        }
    }

    /**
     * Uses fileName as the download id. On SUCCESS the file is checked on disk before reporting,
     * so a success with no file reports false. FAIL reports false, and any other state produces no
     * callback.
     */
    public void download(ValueCallback<Boolean> downloadCb) {
        DownloadHelper.getInstance().download(
                fileName,
                getFileUrl(),
                getFilePath(),
                (String id, long downloadSize, long fileSize, DownloadState state) -> {
                    if (state == DownloadState.SUCCESS) {
                        if (isLocalFileExist()) {
                            downloadCb.accept(true);
                        } else {
                            downloadCb.accept(false);
                        }
                    } else if (state == DownloadState.FAIL) {
                        downloadCb.accept(false);
                    }
                }
        );
    }

    public String getDescribe() {
        return describe;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Local target: the videos directory plus tutorials/ and fileName. Both isLocalFileExist and
     * download use this path.
     */
    @JsonIgnore
    public String getFilePath() {
        return StoragePaths.getInstance().getVideosDir() + "tutorials/" + fileName;
    }

    /**
     * Escapes the relative path tutorials/ plus fileName with ImageUtils, and download passes the
     * result to DownloadHelper as the source.
     */
    @JsonIgnore
    public String getFileUrl() {
        return ImageUtils.escapeString("tutorials/" + fileName);
    }

    public String getTitle() {
        return title;
    }

    public boolean isLocalFileExist() {
        return new File(getFilePath()).exists();
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
