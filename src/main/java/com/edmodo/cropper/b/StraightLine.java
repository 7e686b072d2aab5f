package com.edmodo.cropper.b;

import android.graphics.PointF;

/**
 * The straight line through two points, y = slope * x + yIntercept. A vertical line has no slope:
 * hasSlope() is then false and slope and yIntercept stay 0.
 */
public class StraightLine {
    /** Slope. */
    public float slope;
    /** Intercept on the y axis. */
    public float yIntercept;
    private final boolean notVertical;

    public StraightLine(PointF p1, PointF p2) {
        notVertical = p1.x != p2.x;
        if (notVertical) {
            slope = (p2.y - p1.y) / (p2.x - p1.x);
            yIntercept = p1.y - slope * p1.x;
        }
    }

    /** True when the line is not vertical, so it has a slope and an intercept. */
    public boolean hasSlope() {
        return notVertical;
    }
}
