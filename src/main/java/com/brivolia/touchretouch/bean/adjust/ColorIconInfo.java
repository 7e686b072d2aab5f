/*
 * Describes one selectable color: an id, a color string, a tag, start and end color strings for a
 * range, and a current percent within 0..maxPercent. Progress on a 0..100 scale converts to and
 * from percent. equals and hashCode use only the id, so two entries with the same id but different
 * percent are equal.
 */
package com.brivolia.touchretouch.bean.adjust;

import android.graphics.Color;

import app.image.ImageUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class ColorIconInfo {

    public int id;
    public String value;
    public String tag;

    public float percent = 0.5f;
    public float maxPercent;
    public String startL;
    public String endL;

    public ColorIconInfo() {
    }

    /**
     * Starts at the middle of the range; for example, l of 0.8 gives a percent of 0.4.
     */
    public ColorIconInfo(int id, String value, String tag, float l, String startL, String endL) {
        this(id, value, tag, l, startL, endL, l / 2.0f);
    }

    public ColorIconInfo(int id, String value, String tag, float l, String startL, String endL, float defaultPercent) {
        this.id = id;
        this.value = value;
        this.tag = tag;
        this.maxPercent = l;
        this.startL = startL;
        this.endL = endL;
        this.percent = defaultPercent;
    }

    /**
     * Copies every field; because equality uses only the id, the copy also equals the original.
     */
    public ColorIconInfo(ColorIconInfo colorIconInfo) {
        this(colorIconInfo.id, colorIconInfo.value, colorIconInfo.tag,
                colorIconInfo.maxPercent, colorIconInfo.startL, colorIconInfo.endL, colorIconInfo.percent);
    }

    @JsonIgnore
    public int getColor() {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        return Color.parseColor(value);
    }

    @JsonIgnore
    public int getColorStartL() {
        return Color.parseColor(startL);
    }

    @JsonIgnore
    public int getColorEndL() {
        return Color.parseColor(endL);
    }

    @JsonIgnore
    public float getProgress() {
        // Percent as a share of maxPercent, times 100; for example, 0.4 of 0.8 gives 50. A
        // maxPercent of 0 gives infinity, or NaN when percent is also 0.
        return 100 * percent / maxPercent;
    }

    @JsonIgnore
    public void setProgress(float progress) {
        // progress is cast to int first, so fractions are dropped before ImageUtils maps it with
        // bounds 0 and maxPercent.
        this.percent = ImageUtils.interpolatePercent((int) progress, 0.0f, maxPercent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ColorIconInfo.class != o.getClass()) return false;
        ColorIconInfo that = (ColorIconInfo) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
