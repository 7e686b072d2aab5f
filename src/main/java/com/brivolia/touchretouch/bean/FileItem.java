/*
 * Describes one image file by path, name and a date string that must parse as a long. Items sort
 * newest first by that date.
 */
package com.brivolia.touchretouch.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.Serializable;

public class FileItem implements Serializable, Comparable<FileItem> {
    private String mFilePath;
    private String mFileName;
    private String mDate;

    public FileItem(String mFilePath, String mFileName, String mDate) {
        this.mFilePath = mFilePath;
        this.mFileName = mFileName;
        this.mDate = mDate;
    }

    public String getDate() {
        return mDate;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Returns the containing directory via File.getParent, or null for a path with no parent.
     */
    @JsonIgnore
    public String getParentPath() {
        File imageFile = new File(mFilePath);
        return imageFile.getParent();
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    /**
     * Subtracts this item's date from the other's. For dates 100 and 200, the item dated 100 gets
     * 200 - 100 = 100 and sorts after the newer one. A non-numeric date throws
     * NumberFormatException.
     */
    @Override
    public int compareTo(FileItem fileItem) {
        return (int) (Long.valueOf(fileItem.getDate()) - Long.valueOf(mDate));
    }

    @Override
    public String toString() {
        return "{" + "mediaType: " + "image" + ", mediaPath: " + mFilePath + '}';
    }
}
