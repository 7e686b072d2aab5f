/*
 * Routes one-finger touches to a drag listener and two-finger touches to a single onPinch callback
 * with per-move changes in scale, rotation and translation. More than two pointers, or no listener
 * for the current count, makes it decline the event. During a pinch, each move is compared with
 * the previous move's span, angle and midpoint, and those references are then replaced, so the
 * listener receives increments to add up. A one-finger move larger than 1 px reports the new point
 * and its offset from the last reported point. The final up always reports onUp, even after a
 * pinch.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchStampView extends View {
    PointF lastPoint = new PointF(0, 0);
    public TouchStampView.OneTouchListener oneTouchListener;
    public TwoTouchListener twoTouchListener;
    /**
     * Set to 1 on a single-finger down and to 2 once a pinch event is handled; while it is 2,
     * single-finger moves are ignored until the next down.
     */
    public int touchMode = 0;
    private Point lastMidpoint;

    public TouchStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OneTouchListener {

        void onDown(PointF point);

        void onMove(PointF point);

        void onUp(PointF point);
        void onDrag(PointF start, PointF last, float offsetX, float offsetY);
    }

    public interface TwoTouchListener {
        void onPinchStart();

        void onPinch(float scale, float rotation, float dx, float dy);
    }

    /**
     * Span and angle at the previous pinch move, or at the pinch start; both are replaced on every
     * move.
     */
    private double startDistance = 0;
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

    private double getAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return Math.toDegrees(radians);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getPointerCount() > 2) {
            return false;
        } else if (ev.getPointerCount() == 2) {
            if (twoTouchListener != null) {
                touchMode = 2;
                int action = ev.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pointers should add
                        startDistance = getSpan(ev);
                        startAngle = getAngle(ev);

                        Point p0 = new Point((int) ev.getX(0), (int) ev.getY(0));
                        Point p1 = new Point((int) ev.getX(1), (int) ev.getY(1));
                        lastMidpoint = new Point((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
                        twoTouchListener.onPinchStart();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double distance = getSpan(ev);
                        // Example: the span goes from 300 to 330 on a 450 px wide view, giving
                        // 30*1.5/450 = 0.1.
                        float scaleDelta = (float) ((distance - startDistance) * 1.5 / getWidth());
                        double rotation = getAngle(ev);
                        // Degrees turned since the previous move, taken as the raw difference of
                        // the two atan2 angles.
                        double rotationDelta = rotation - startAngle;
                        Point lastPoint = new Point((int) ev.getX(0), (int) ev.getY(0));
                        Point currentPoint = new Point((int) ev.getX(1), (int) ev.getY(1));
                        Point midpoint = new Point((lastPoint.x + currentPoint.x) / 2, (lastPoint.y + currentPoint.y) / 2);

                        // Translation is the midpoint's shift since the previous move, in whole
                        // pixels, because the points are truncated to int.
                        float transDx = midpoint.x - lastMidpoint.x;
                        float transDy = midpoint.y - lastMidpoint.y;

                        // The references are advanced before the callback, so the next move
                        // reports only its own change.
                        startDistance = distance;
                        startAngle = rotation;
                        lastMidpoint = midpoint;
                        twoTouchListener.onPinch(scaleDelta, (float) rotationDelta, transDx, transDy);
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
                        // Reported even when the gesture was a pinch, because this view has no
                        // pinch-end callback.
                        oneTouchListener.onUp(currentPoint);
                        Log.e("TouchStampView", "onTouchEvent: Up" );
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode != 2) {
                            // Moves within 1 px on both axes are dropped, and lastPoint advances
                            // only when a move is reported.
                            if (!(Math.abs(ev.getX() - lastPoint.x) <= 1 && Math.abs(ev.getY() - lastPoint.y) <= 1)) {
                                oneTouchListener.onMove(currentPoint);
                                // start is the new position and last the previously reported one,
                                // so the offset is start minus last; moving from (10,10) to (14,7)
                                // gives (4,-3).
                                oneTouchListener.onDrag(new PointF(ev.getX(), ev.getY()), lastPoint, (ev.getX() - lastPoint.x), (ev.getY() - lastPoint.y));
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
