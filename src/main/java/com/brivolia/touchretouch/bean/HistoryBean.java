/*
 * Holds one snapshot of an image edit: a vertex array, the view scale and x/y offset, and
 * optionally a freeze flag, a second vertex array, an int progress and mode, and a long time. The
 * three constructors fill different subsets of these fields. Any field a constructor does not set
 * keeps its Java default (null, 0 or false). Arrays are stored by reference, so later writes to
 * the same float[] by the caller also change the snapshot.
 */
package com.brivolia.touchretouch.bean;

public class HistoryBean {

    private float scale;
    private float offsetX;
    private float offsetY;
    private float[] verts;
    private boolean hasFreeze;
    private int progress;
    private int mode;
    private long time;
    private float[] faceTempVerts;


    public HistoryBean() {
    }

    /**
     * Leaves hasFreeze false, progress, mode and time 0, and faceTempVerts null.
     */
    public HistoryBean(float[] verts, float scale, float offsetX, float offsetY) {
        this.verts = verts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
    /**
     * Same as the four-value form, plus the freeze flag.
     */
    public HistoryBean(float[] verts, float scale, float offsetX, float offsetY,boolean hasFreeze) {
        this.verts = verts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.hasFreeze = hasFreeze;
    }

    /**
     * Full form, but it never sets hasFreeze, so the flag stays false.
     */
    public HistoryBean(float[] verts, float[] faceTempVerts,float scale, float offsetX, float offsetY, int progress, int mode, long time) {
        this.verts = verts;
        this.faceTempVerts = faceTempVerts;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.progress = progress;
        this.mode = mode;
        this.time = time;
    }

    public float[] getFaceTempVerts() {
        return faceTempVerts;
    }

    public int getMode() {
        return mode;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public int getProgress() {
        return progress;
    }

    public float getScale() {
        return scale;
    }

    public long getTime() {
        return time;
    }

    public float[] getVerts() {
        return verts;
    }

    public boolean isHasFreeze() {
        return hasFreeze;
    }

    public void setFaceTempVerts(float[] faceTempVerts) {
        this.faceTempVerts = faceTempVerts;
    }

    public void setHasFreeze(boolean hasFreeze) {
        this.hasFreeze = hasFreeze;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Replaces the stored reference and makes no copy.
     */
    public void setVerts(float[] verts) {
        this.verts = verts;
    }
}
