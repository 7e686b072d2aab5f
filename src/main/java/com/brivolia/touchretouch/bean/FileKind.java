/*
 * Groups image FileItems under one directory path and gives the album a display name. It also
 * gives access to its items that tolerates a null list.
 */
package com.brivolia.touchretouch.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.brivolia.touchretouch.MyApplication;
import com.brivolia.touchretouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileKind {

    private String kindPath;
    private List<FileItem> fileItems;

    public FileKind(String kindPath, List<FileItem> fileItems) {
        this.kindPath = kindPath;
        this.fileItems = fileItems;
    }

    /**
     * A null list yields a new empty list on each call, so items added to that list are not kept.
     */
    public List<FileItem> getFileItems() {
        if (fileItems == null) {
            return new ArrayList<>();
        }
        return fileItems;
    }

    /**
     * Any path containing DCIM/Camera shows the localized camera-roll label. Other paths use their
     * last segment, so /sdcard/Pictures/Screenshots gives Screenshots.
     */
    @JsonIgnore
    public String getKindName() {
        if (kindPath.contains("DCIM/Camera")) {
            return MyApplication.appContext.getString(R.string.camera_roll);
        } else {
            return new File(kindPath).getName();
        }
    }

    public String getKindPath() {
        return kindPath;
    }

    public int getSize() {
        if (fileItems == null) {
            return 0;
        }
        return fileItems.size();
    }

    public void setFileItems(List<FileItem> fileItems) {
        this.fileItems = fileItems;
    }

    public void setKindPath(String kindPath) {
        this.kindPath = kindPath;
    }

}
