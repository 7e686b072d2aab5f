/*
 * Plain holder for four float patch settings and three points, with no checks or derived values;
 * every field starts at 0 or null until set.
 */
package app.face.warp;

import android.graphics.PointF;

/**
 * Patch settings plus three points. Setters keep the given PointF itself and getters hand back
 * that same instance, so changing a returned point changes this geometry.
 */
public class FaceGeometry {

    /**
     * No range is enforced on any of these; whatever a setter receives is stored.
     */
    private float hardness;
    private float opacity;
    private float radius;
    private float viewScale;

    /**
     * These stay null until their setters run, so getOrigin, getTarget or getAnchor on a fresh
     * instance return null.
     */
    private PointF anchor;
    private PointF origin;
    private PointF target;

    public float getHardness() {
        return hardness;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getRadius() {
        return radius;
    }

    public float getViewScale() {
        return viewScale;
    }

    public PointF getOrigin() {
        return origin;
    }

    public PointF getTarget() {
        return target;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
    }

    public void setTarget(PointF target) {
        this.target = target;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }
}
