/*
 * Holds a full set of photo adjustments: int slider progresses plus an HSL table and a split-tone
 * Highlight. The default constructor puts two-sided controls at 50 and one-sided ones (fade, glow,
 * vignette, grain, hue) at 0. The set*Default methods restore those same values for one panel at a
 * time. The copy constructor and setAdjust copy the ints and build new HSL and Highlight objects
 * from the source. Each check* method compares one panel, and checkSame chains them to decide
 * whether two settings match. Jackson serialises the public fields, while @JsonIgnore keeps helper
 * methods out.
 */
package com.brivolia.touchretouch.bean.adjust;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Adjust {

    /**
     * Per-color HSL settings in 24 floats, where 0.5 means unchanged.
     */
    public HSL hsl;

    public int vibranceProgress;
    public int saturationProgress;
    public int fadeProgress;

    public int structureProgress;
    public int sharpenProgress;
    public int glowProgress;
    public int vignetteProgress;
    public int grainProgress;

    public int brightnessProgress;  // 0 ~ 100
    public int exposureProgress;
    public int contrastProgress;
    public int highlightsProgress;
    public int shadowsProgress;
    public int tempProgress;
    public int tintProgress;


    public int hueProgress;

    /**
     * Split-tone colors for highlights and shadows; either inner entry may be null when unset.
     */
    public Highlight highlight;

    public Adjust() {
        hsl = new HSL();

        brightnessProgress = 50;
        exposureProgress = 50;
        contrastProgress = 50;
        highlightsProgress = 50;
        shadowsProgress = 50;
        tempProgress = 50;
        tintProgress = 50;

        vibranceProgress = 50;
        saturationProgress = 50;
        fadeProgress = 0;

        structureProgress = 50;
        sharpenProgress = 50;
        glowProgress = 0;
        vignetteProgress = 0;
        grainProgress = 0;

        hueProgress = 0;

        highlight = new Highlight();
    }

    /**
     * another must be non-null. Its hsl may be null, because HSL's copy constructor then falls
     * back to all 0.5.
     */
    public Adjust(Adjust another) {
        this(another.hsl, another.highlight, another.grainProgress,
                another.exposureProgress, another.contrastProgress, another.saturationProgress,
                another.vibranceProgress, another.sharpenProgress, another.hueProgress,
                another.tempProgress, another.highlightsProgress, another.shadowsProgress,
                another.structureProgress, another.brightnessProgress, another.glowProgress,
                another.vignetteProgress, another.fadeProgress, another.tintProgress);
    }

    public Adjust(HSL hsl, Highlight highlight, int grainProgress,
                  int exposureProgress, int contrastProgress, int saturationProgress,
                  int vibranceProgress, int sharpenProgress, int hueProgress,
                  int tempProgress, int highlightsProgress, int shadowsProgress, int structureProgress,
                  int brightnessProgress, int glowProgress, int vignetteProgress, int fadeProgress, int tintProgress) {

        // A fresh HSL copy, so later edits to one Adjust's table leave the other's alone.
        this.hsl = new HSL(hsl);
        this.highlight = new Highlight(highlight);
        this.grainProgress = grainProgress;
        this.exposureProgress = exposureProgress;
        this.contrastProgress = contrastProgress;
        this.saturationProgress = saturationProgress;
        this.vibranceProgress = vibranceProgress;
        this.sharpenProgress = sharpenProgress;
        this.hueProgress = hueProgress;
        this.tempProgress = tempProgress;
        this.highlightsProgress = highlightsProgress;
        this.shadowsProgress = shadowsProgress;
        this.structureProgress = structureProgress;
        this.brightnessProgress = brightnessProgress;
        this.glowProgress = glowProgress;
        this.vignetteProgress = vignetteProgress;
        this.fadeProgress = fadeProgress;
        this.tintProgress = tintProgress;
    }

    /**
     * Same copying as the field constructor, applied to an existing object by setAdjust(Adjust).
     */
    private void setAdjust(HSL hsl, Highlight highlight, int grainProgress,
                           int exposureProgress, int contrastProgress, int saturationProgress,
                           int vibranceProgress, int sharpenProgress, int hueProgress,
                           int tempProgress, int highlightsProgress, int shadowsProgress, int structureProgress,
                           int brightnessProgress, int glowProgress, int vignetteProgress, int fadeProgress, int tintProgress) {
        this.hsl = new HSL(hsl);
        this.highlight = new Highlight(highlight);
        this.grainProgress = grainProgress;
        this.exposureProgress = exposureProgress;
        this.contrastProgress = contrastProgress;
        this.saturationProgress = saturationProgress;
        this.vibranceProgress = vibranceProgress;
        this.sharpenProgress = sharpenProgress;
        this.hueProgress = hueProgress;
        this.tempProgress = tempProgress;
        this.highlightsProgress = highlightsProgress;
        this.shadowsProgress = shadowsProgress;
        this.structureProgress = structureProgress;
        this.brightnessProgress = brightnessProgress;
        this.glowProgress = glowProgress;
        this.vignetteProgress = vignetteProgress;
        this.fadeProgress = fadeProgress;
        this.tintProgress = tintProgress;
    }

    /**
     * Empty body, and haveVip below returns false.
     */
    @JsonIgnore
    public void removeVip() {

    }

    @JsonIgnore
    public boolean haveVip() {
        return false;
    }

    /**
     * Returns at the first group that differs. Groups are checked in this order: color, white
     * balance, HSL, split tone, light, details, then hue.
     */
    public boolean checkSame(Adjust another) {
        if (another == null) {
            return false;
        }

        if (!checkColor(another)) return false;    //颜色
        if (!checkWbSame(another)) return false; //白平衡
        if (!checkHslSame(another)) return false; // hsl
        if (!checkHighLightSame(another)) return false; //颜色分隔
        if (!checkLightSame(another)) return false;
        if (!checkDetails(another)) return false;
        if (this.hueProgress != another.hueProgress) return false;

        return true;
    }

    public boolean checkColor(Adjust another) {
        if (another == null) {
            return false;
        }
        if (this.vibranceProgress != another.vibranceProgress) return false;
        if (this.saturationProgress != another.saturationProgress) return false;
        if (this.fadeProgress != another.fadeProgress) return false;
        return true;
    }

    public boolean checkLightSame(Adjust another) {
        if (another == null) {
            return false;
        }
        if (this.brightnessProgress != another.brightnessProgress) return false;
        if (this.exposureProgress != another.exposureProgress) return false;
        if (this.contrastProgress != another.contrastProgress) return false;
        if (this.highlightsProgress != another.highlightsProgress) return false;
        if (this.shadowsProgress != another.shadowsProgress) return false;
        return true;
    }

    public boolean checkWbSame(Adjust another) {
        if (another == null) {
            return false;
        }
        if (this.tempProgress != another.tempProgress) return false;
        if (this.tintProgress != another.tintProgress) return false;
        return true;
    }

    /**
     * Each of the 24 values is scaled by 100 and truncated before comparing. So 0.504 and 0.509
     * both give 50 and count as equal, while 0.499 gives 49 and differs. Both hsl objects must be
     * non-null.
     */
    public boolean checkHslSame(Adjust another) {
        if (another == null) {
            return false;
        }
        for (int i = 0; i < this.hsl.paramHSL.length; i++) {
            int self = (int) (this.hsl.paramHSL[i] * 100);
            int other = (int) (another.hsl.paramHSL[i] * 100);
            if (self != other) {
                return false;
            }
        }

        return true;
    }

    public boolean checkHighLightSame(Adjust another) {

        if (another == null) {
            return false;
        }
        // Unequal when exactly one side has a highlight color.
        if ((another.highlight.highlight == null && this.highlight.highlight != null)
                || (another.highlight.highlight != null && this.highlight.highlight == null)) {
            return false;
        }
        // Both null passes, and the empty branch means keep checking. Otherwise the two colors
        // must be equal and report the same getProgress().
        if ((another.highlight.highlight == null && this.highlight.highlight == null)
                || (another.highlight.highlight.equals(this.highlight.highlight)
                && another.highlight.highlight.getProgress() == this.highlight.highlight.getProgress())) {
        } else {
            return false;
        }

        if ((another.highlight.shadow == null && this.highlight.shadow != null)
                || (another.highlight.shadow != null && this.highlight.shadow == null)) {
            return false;
        }

        // Same rule for the shadow color; passing this last check returns true.
        if ((another.highlight.shadow == null && this.highlight.shadow == null)
                || (another.highlight.shadow.equals(this.highlight.shadow)
                && another.highlight.shadow.getProgress() == this.highlight.shadow.getProgress())) {
            return true;
        }

        return false;
    }

    public boolean checkDetails(Adjust another) {
        if (another == null) {
            return false;
        }

        if (this.grainProgress != another.grainProgress) return false;
        if (this.vignetteProgress != another.vignetteProgress) return false;
        if (this.sharpenProgress != another.sharpenProgress) return false;
        if (this.structureProgress != another.structureProgress) return false;
        if (this.glowProgress != another.glowProgress) return false;

        return true;
    }

    /**
     * Restores the detail group to the same values the default constructor sets.
     */
    public void setDetailsDefault() {
        this.structureProgress = 50;
        this.sharpenProgress = 50;
        this.glowProgress = 0;
        this.vignetteProgress = 0;
        this.grainProgress = 0;
    }

    public void setHSLDefault() {
        this.hsl = new HSL();
    }

    public void setWBDefault() {
        this.tempProgress = 50;
        this.tintProgress = 50;
    }

    public void setColorDefault() {
        this.vibranceProgress = 50;
        this.saturationProgress = 50;
        this.fadeProgress = 0;
    }

    public void setLightDefault() {
        this.brightnessProgress = 50;
        this.exposureProgress = 50;
        this.contrastProgress = 50;
        this.highlightsProgress = 50;
        this.shadowsProgress = 50;
    }

    /**
     * Clears both split-tone colors, so checkHighLightSame treats this as equal to any other
     * cleared Adjust.
     */
    public void setSplitToneDefault() {
        highlight.highlight = null;
        highlight.shadow = null;
    }

    public void setHueDefault() {
        this.hueProgress = 0;
    }


    @JsonIgnore
    public static int mapToProgress(int percent) {
        // Maps a signed percent in -100..100 onto 0..100 with integer division; for example, -100
        // gives 0, 0 gives 50 and 25 gives 62.
        return (percent + 100) / 2;
    }

    /**
     * Copies every setting from adjust into this object and returns this for chaining; adjust must
     * be non-null.
     */
    public Adjust setAdjust(Adjust adjust) {
        setAdjust(adjust.hsl, adjust.highlight, adjust.grainProgress,
                adjust.exposureProgress, adjust.contrastProgress, adjust.saturationProgress,
                adjust.vibranceProgress, adjust.sharpenProgress, adjust.hueProgress,
                adjust.tempProgress, adjust.highlightsProgress, adjust.shadowsProgress, adjust.structureProgress,
                adjust.brightnessProgress, adjust.glowProgress, adjust.vignetteProgress, adjust.fadeProgress,
                adjust.tintProgress);
        return this;
    }

}
