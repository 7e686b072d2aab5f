/*
 * Edit step for one point with two float values, stored as scale and rotation.
 */
package com.brivolia.touchretouch.retouch.model.step;

import android.graphics.PointF;

public class PointStep extends EditStep {
    public PointF center;

    public float scale;
    public float rotation;

    /**
     * The PointF is kept by reference, not copied.
     */
    public PointStep(PointF point, float radiusLevel, float softnessLevel) {
        this.center = point;
        scale = radiusLevel;
        rotation = softnessLevel;
    }

    /**
     * Deep-copies center so the copy shares no PointF with the source; a null source argument
     * throws NullPointerException.
     */
    public PointStep(PointStep point) {
        if (point.center != null)
            this.center = new PointF(point.center.x, point.center.y);
        this.scale = point.scale;
        this.rotation = point.rotation;
    }
}
