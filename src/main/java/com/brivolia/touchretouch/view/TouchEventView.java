/*
 * Sorts touches into one-finger and two-finger gestures and forwards them to the matching
 * listener; with more than two pointers, or no listener for the current count, it declines the
 * event. Two fingers drive scale, rotation and pan. Scale is the span ratio since the pinch start
 * times baseScale, and rotation is the angle change since startAngle, wrapped into -180..180
 * degrees. Pan is the midpoint's movement since lastMidpoint. touchMode remembers that a pinch
 * happened, so the final up reports onPinchEnd instead of onUp. baseScale carries the scale from
 * one pinch to the next and never drops below minScale when stored at a pointer-up.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchEventView extends View {
    PointF lastPoint = new PointF(0, 0);
    public TouchEventView.OneTouchListener oneTouchListener;
    public float minScale = 0.5f;
    public TwoTouchListener twoTouchListener;
    /**
     * 0 before any touch, 1 after a single-finger down, and 2 once the two-finger listener handles
     * an event; it stays 2 until the next single-finger down.
     */
    public int touchMode = 0;
    private Point lastMidpoint;
    /**
     * Scale at the start of the current pinch. setScale overwrites it, and each pointer-up stores
     * the last computed scale here.
     */
    private float baseScale = 1;
    private float currentScale = 1;
    public TouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the base that the next pinch's span ratio is multiplied by; currentScale is left
     * unchanged until the next move.
     */
    public void setScale(float scale) {
        this.baseScale = scale;
    }

    public interface OneTouchListener {

        void onDown(PointF point);

        void onMove(PointF point);

        void onUp(PointF point);
    }

    public interface TwoTouchListener {
        void onPinchStart();

        void onScale(float scale);

        void onPinchEnd();

        boolean onRotate(float angle);

        int onPan(float currentX, float currentY);
    }

    private double startSpan = 0;
    private double startAngle = 0;

    double getSpan(MotionEvent ev) {
        double span = 0;
        if (ev.getPointerCount() == 2) {
            float x = ev.getX(0) - ev.getX(1);
            float y = ev.getY(0) - ev.getY(1);
            span = Math.sqrt(x * x + y * y);
        }
        return span;
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in -180..180 as returned by
     * atan2; pointer 0 at (0,10) and pointer 1 at (0,0) give 90.
     */
    private double getAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return Math.toDegrees(radians);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Three or more fingers are declined outright, with no listener calls.
        if (ev.getPointerCount() > 2) {
            return false;
        } else if (ev.getPointerCount() == 2) {
            if (twoTouchListener != null) {
                touchMode = 2;
                int action = ev.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pointers should add
                        startSpan = getSpan(ev);
                        startAngle = getAngle(ev);

                        Point p0 = new Point((int) ev.getX(0), (int) ev.getY(0));
                        Point p1 = new Point((int) ev.getX(1), (int) ev.getY(1));
                        lastMidpoint = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
                        twoTouchListener.onPinchStart();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The last move's scale becomes the base for the next pinch, raised to
                        // minScale if smaller; pinching down to 0.3 with minScale 0.5 stores 0.5.
                        baseScale = currentScale;
                        if(baseScale < minScale) {
                            baseScale = minScale;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double span = getSpan(ev);
                        // Example: a start span of 100, a current span of 150 and baseScale 2 give
                        // currentScale 3.
                        double scale = span / startSpan;
                        double rotation = getAngle(ev);
                        double deltaAngle = rotation - startAngle;
                        // Corrects for the atan2 seam: turning from 170 to -170 degrees gives a
                        // raw difference of -340, which becomes +20.
                        if (deltaAngle > 180) {
                            deltaAngle -= 360;
                        } else if (deltaAngle < -180) {
                            deltaAngle += 360;
                        }
                        Point lastPoint = new Point((int) ev.getX(0), (int) ev.getY(0));
                        Point currentPoint = new Point((int) ev.getX(1), (int) ev.getY(1));

                        Log.e("TouchEventView","handleTwoTouch: "+lastPoint.toString() + " " + currentPoint.toString());

                        Point midpoint = new Point((lastPoint.x + currentPoint.x) / 2, (lastPoint.y + currentPoint.y) / 2);

                        currentScale = (float) scale * baseScale;
                        float dx = midpoint.x - lastMidpoint.x;
                        float dy = midpoint.y - lastMidpoint.y;
                        twoTouchListener.onScale(currentScale);
                        // When the listener returns false, startAngle moves to the current angle,
                        // so the next delta is measured from here instead of from the pinch start.
                        boolean isCenter = twoTouchListener.onRotate((float) (deltaAngle));
                        int havePan = twoTouchListener.onPan(dx, dy);
                        Log.e("TouchEventView", "handleTwoTouch: " + lastMidpoint.toString() + midpoint.toString() + " " + dx + ", " + dy);
                        // A return of 1 keeps the old x in lastMidpoint, so horizontal movement
                        // keeps accumulating; 2 does the same for y; any other value moves the
                        // reference to the new midpoint.
                        if (havePan == 1) {
                            lastMidpoint = new Point(lastMidpoint.x, midpoint.y);
                        } else if (havePan == 2) {
                            lastMidpoint = new Point(midpoint.x, lastMidpoint.y);
                        } else {
                            lastMidpoint = midpoint;
                        }

                        if (!isCenter) {
                            startAngle = rotation;
                        }
                        break;
                }
                invalidate();
                return true;
            } else {
                return false;
            }
        } else {
            if (oneTouchListener != null) {


                PointF currentPoint = new PointF(ev.getX(), ev.getY());

                int action = ev.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint = new PointF(ev.getX(), ev.getY());
                        oneTouchListener.onDown(currentPoint);
                        break;
                    case MotionEvent.ACTION_UP:
                        // After a pinch, the last finger up reports the end of the pinch instead
                        // of a single-finger up.
                        if (touchMode == 2) {
                            twoTouchListener.onPinchEnd();
                        } else {
                            oneTouchListener.onUp(currentPoint);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are ignored after a pinch until a new down. Moves within 1 px on
                        // both axes are dropped, and lastPoint advances only when a move is
                        // reported, so slow drags build up until they cross the threshold.
                        if (touchMode != 2) {
                            if (!(Math.abs(ev.getX() - lastPoint.x) <= 1 && Math.abs(ev.getY() - lastPoint.y) <= 1)) {
                                oneTouchListener.onMove(currentPoint);
                                lastPoint = new PointF(ev.getX(), ev.getY());
                            }
                        }
                        break;
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
