/*
 * Describes one LUT or blend filter with its display and download state. lutImage names one image
 * reached three ways: as a bundled asset, as a file under the app's images directory, and as a CDN
 * URL. updateDownloadState checks the local file and sets downloadState to match. equals and
 * hashCode use id alone, so copies with different strengths or favorite flags count as the same
 * filter.
 */
package com.brivolia.touchretouch.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import app.cdn.CdnManager;

import com.brivolia.touchretouch.billing.VipManager;
import com.brivolia.touchretouch.data.StoragePaths;
import com.brivolia.touchretouch.support.CropMode;
import com.brivolia.touchretouch.support.download.DownloadState;

import java.io.File;
import java.util.Objects;

public class Filter {

    public int id;
    public String thumbnail;
    public String lutImage;
    public String tag;
    public Type type = Type.LUT;
    public CropMode scaleType = CropMode.CENTER_CROP;
    /**
     * Read by getShowState: 0 always shows as 0, and other values depend on trial access.
     */
    public int state;
    public float lutPercent = 1.0f;
    public float tmpLutPercent = 1.0f;
    public float lutGrain = 0;
    public DownloadState downloadState = DownloadState.FAIL;
    public boolean isFavorite;

    public Filter() {
    }

    /**
     * 统一解决构造器
     */
    public Filter(int id, String uri, String filePath, String tag, Type type, CropMode scaleType, int state, float lutPercent, float tmpLutPercent, float lutGrain, DownloadState downloadState, boolean isFavorite) {
        // The uri argument is stored as thumbnail and filePath as lutImage.
        this.id = id;
        this.thumbnail = uri;
        this.lutImage = filePath;
        this.tag = tag;
        this.type = type;
        this.scaleType = scaleType;
        this.state = state;
        this.lutPercent = lutPercent;
        this.tmpLutPercent = tmpLutPercent;
        this.lutGrain = lutGrain;
        this.downloadState = downloadState;
        this.isFavorite = isFavorite;
    }

    /**
     * Copies every field, including tmpLutPercent and isFavorite, through the full constructor
     * with the same values. The copy equals the source by id.
     */
    public Filter(Filter filter) {
        this(filter.id, filter.thumbnail, filter.lutImage, filter.tag, filter.type, filter.scaleType, filter.state, filter.lutPercent, filter.tmpLutPercent, filter.lutGrain, filter.downloadState, filter.isFavorite);
    }

    /**
     * The no-filter placeholder uses id -1 and otherwise keeps the field defaults, so it equals
     * any other Filter with id -1.
     */
    public static Filter getNoneFilter() {
        Filter filter = new Filter();
        filter.id = -1;
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Filter.class != obj.getClass()) return false;
        Filter filter = (Filter) obj;

        return id == filter.id;
    }

    @JsonIgnore
    public String getImageAsset() {
        return "filter/" + lutImage;
    }

    @JsonIgnore
    public String getImagePath() {
        return StoragePaths.getInstance().getImagesDir() + "filter/" + lutImage;
    }

    @JsonIgnore
    public String getImageUrl() {
        return CdnManager.getInstance().buildUrl(true, "filter/" + lutImage);
    }

    /**
     * Returns 0 when state is 0 or trial features are available, else 1. For example, state 1 for
     * a user without trial access gives 1.
     */
    @JsonIgnore
    public int getShowState() {
        return state == 0 || VipManager.canUseTrialFeatures() ? 0 : 1;
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/filter/thumbnail/" + thumbnail;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "Filter{" +
                "id=" + id +
                ", thumbnail='" + thumbnail + '\'' +
                ", lutImage='" + lutImage + '\'' +
                ", tag='" + tag + '\'' +
                ", type=" + type +
                ", scaleType=" + scaleType +
                ", state=" + state +
                ", isFavorite=" + isFavorite +
                ", lutPercent=" + lutPercent +
                ", lutGrain=" + lutGrain +
                ", downloadState=" + downloadState +
                '}';
    }

    public enum Type {
        LUT, OVERLAY, NORMAL, SOFTLIGHT, MULTIPLY, HARDLIGHT, COLORDODGE, SCREEN, LIGHTEN, DIVIDE
    }

    /**
     * Sets SUCCESS if the file at getImagePath exists, otherwise FAIL, replacing whatever state
     * was there. Returns whether the file exists.
     */
    public boolean updateDownloadState() {
        if (new File(getImagePath()).exists()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        } else {
            downloadState = DownloadState.FAIL;
            return false;
        }
    }
}
