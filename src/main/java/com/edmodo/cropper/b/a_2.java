package com.edmodo.cropper.b;

import android.graphics.PointF;

/**
 * The straight line through two points, y = b_4 * x + c. A vertical line has no slope: a() is then
 * false and b_4 and c stay 0.
 */
public class a_2 {
    /** Slope. */
    public float b_4;
    /** Intercept on the y axis. */
    public float c;
    private final boolean notVertical;

    public a_2(PointF p1, PointF p2) {
        notVertical = p1.x != p2.x;
        if (notVertical) {
            b_4 = (p2.y - p1.y) / (p2.x - p1.x);
            c = p1.y - b_4 * p1.x;
        }
    }

    /** True when the line is not vertical, so it has a slope and an intercept. */
    public boolean a() {
        return notVertical;
    }
}
