/*
 * Holds one sampled touch of a brush stroke: its position, the stroke width at that moment and an
 * edit-type code, copied into each point when it is added.
 */
package com.brivolia.touchretouch.bean;

import android.graphics.PointF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TouchPoint {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EraserType {
        int ERASER = 1;
        int DEFAULT = 0;
    }
   
    public PointF p;
    public float radius;
    /**
     * Besides the two EraserType codes, the mask view also reads 2 as a lasso fill and 3 as a
     * highlight.
     */
    public int editType;

    public TouchPoint(PointF p, float radius, int eraserType) {
        this.p = p;
        this.radius = radius;
        this.editType = eraserType;
    }

    public void setData(PointF p, float radius, int eraserType) {
        this.p = p;
        this.radius = radius;
        this.editType = eraserType;
    }

    @Override
    public String toString() {
        return "TouchPoint:" + "(" + p.x + "," + p.y + ")," + "radius = " + radius + ",editType = " + editType;
    }
}
