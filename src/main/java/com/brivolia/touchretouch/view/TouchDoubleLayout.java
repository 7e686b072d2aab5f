/*
 * A frame layout that consumes every touch event and, while exactly two pointers are down, tracks
 * the distance between them and their midpoint. On a second pointer down it records the starting
 * span and stores the midpoint in center; later moves recompute the span. Each event logs its
 * pointer count, and each two-pointer event requests a redraw. A two-pointer move reads center, so
 * it relies on an earlier pointer down having set it.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchDoubleLayout extends FrameLayout {
    private Point center;
    private double span = 0;
    private double startSpan = 0;

    public TouchDoubleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Distance between the first two pointers, or 0 unless exactly two are down; for example,
     * (10,10) and (13,14) give 5.
     */
    double getSpan(MotionEvent ev) {
        double span = 0;
        if (ev.getPointerCount() == 2) {
            float x = ev.getX(0) - ev.getX(1);
            float y = ev.getY(0) - ev.getY(1);
            span = Math.sqrt(x * x + y * y);
        }
        return span;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e("TouchDoubleLayout","TouchDoubleLayout onTouchEvent: " + ev.getPointerCount());
        if (ev.getPointerCount() == 2) {
            Log.e("TouchDoubleLayout","handleTwoTouch: ");
            span = getSpan(ev);
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Pointers should add
                    startSpan = getSpan(ev);
                    Point p0 = new Point((int) ev.getX(0), (int) ev.getY(0));
                    Point p1 = new Point((int) ev.getX(1), (int) ev.getY(1));
                    // Coordinates are truncated to int and then averaged with integer division, so
                    // x values 3.9 and 6 give a center x of 4.
                    center = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
                    break;
                case MotionEvent.ACTION_MOVE:
                    span = getSpan(ev);
                    Point lastPoint = new Point((int) ev.getX(0), (int) ev.getY(0));
                    Point currentPoint = new Point((int) ev.getX(1), (int) ev.getY(1));
                    new Point((lastPoint.x + currentPoint.x) / 2, (lastPoint.y + currentPoint.y) / 2);
                    getWidth();
                    int centerX = center.x;
                    break;
            }
            invalidate();
        }
        // Returning true even for single-pointer events keeps this layout as the target for the
        // rest of each gesture.
        return true;
    }
}
