package app.face.warp;

import android.graphics.PointF;

/**
 * A bounding box plus three points. Setters keep the given PointF itself and getters hand back
 * that same instance, so changing a returned point changes this geometry.
 */
public class FaceGeometry {

    private float minX;
    private float minY;
    private float maxX;
    private float maxY;

    private PointF anchor;
    private PointF origin;
    private PointF target;

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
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

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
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
