package com.brivolia.touchretouch.retouch.model.step;

import android.graphics.PointF;

public class PointStep extends EditStep {
    public PointF point;

    public float radius;
    public float softness;

    /**
     * The given PointF is stored by reference.
     */
    public PointStep(PointF point, float radiusLevel, float softnessLevel) {
        this.point = point;
        radius = radiusLevel;
        softness = softnessLevel;
    }

    /**
     * Copy constructor. The point is duplicated so the copy never shares the source's PointF. A
     * null point stays null.
     */
    public PointStep(PointStep point) {
        if (point.point != null)
            this.point = new PointF(point.point.x, point.point.y);
        this.radius = point.radius;
        this.softness = point.softness;
    }
}
