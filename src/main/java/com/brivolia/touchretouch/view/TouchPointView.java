/*
 * Routes one-finger and two-finger touches to their listeners, much like TouchEventView, but
 * reports pinch values as per-move increments and declines every event while the view is disabled.
 * Each two-finger move reports scale as the span change since the previous move, times 1.5 and
 * divided by the view width. It also reports the raw angle change in degrees and the midpoint
 * shift, then moves the span reference forward. touchMode again makes the final up call onPinchEnd
 * after a pinch, instead of onUp.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchPointView extends View {

    public TouchPointView(Context context) {
        super(context);
    }

    public TouchPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF lastPoint = new PointF(0,0);
    public TouchPointView.OneTouchListener oneTouchListener;
    public TwoTouchListener twoTouchListener;
    /**
     * 1 after a single-finger down, 2 once the two-finger listener handles an event; while it is
     * 2, single-finger moves are ignored.
     */
    public int touchMode = 0;
    /**
     * Midpoint that pan deltas are measured from; set on the second pointer down and updated on
     * each move according to onPan's return value.
     */
    private Point lastMidpoint;

    public interface OneTouchListener {

        void onDown(PointF point);

        void onMove(PointF point);

        void onUp(PointF point);
    }

    public interface TwoTouchListener {
        void onPinchStart();

        void onScale(float scale);

        void onPinchEnd();

        boolean onRotate(float rotation);

        int onPan(float dx, float dy);
    }

    /**
     * Span at the previous move, or at the pinch start; it is replaced after every move, so scale
     * values are increments rather than totals.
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

    /**
     * Degrees of the vector from pointer 1 to pointer 0, in -180..180; pointer 0 at (10,0) and
     * pointer 1 at (0,0) give 0.
     */
    private double getAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return Math.toDegrees(radians);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!isEnabled()) {
            return false;
        }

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
                        // Example: the span grows from 200 to 220 on a 600 px wide view, so
                        // onScale receives (220-200)*1.5/600 = 0.05; a shrinking span gives a
                        // negative value.
                        double scale = (distance - startDistance) * 1.5;
                        double rotation = getAngle(ev);
                        // Degrees turned since startAngle, which is either the pinch start or the
                        // previous move, depending on onRotate's last return.
                        double rotationScale = (rotation - startAngle);
                        Point lastPoint = new Point((int) ev.getX(0), (int) ev.getY(0));
                        Point currentPoint = new Point((int) ev.getX(1), (int) ev.getY(1));
                        Point midpoint = new Point((lastPoint.x + currentPoint.x) / 2, (lastPoint.y + currentPoint.y) / 2);
                        float dx = midpoint.x - lastMidpoint.x;
                        float dy = midpoint.y - lastMidpoint.y;
                        twoTouchListener.onScale((float) (scale / getWidth()));
                        boolean isCenter = twoTouchListener.onRotate((float) rotationScale);
                        int havePan = twoTouchListener.onPan(dx, dy);
                        // 1 keeps the old x so horizontal pan keeps accumulating, 2 keeps the old
                        // y, and anything else moves the reference to the new midpoint.
                        if(havePan == 1) {
                            lastMidpoint = new Point(lastMidpoint.x, midpoint.y);
                        } else if (havePan == 2) {
                            lastMidpoint = new Point(midpoint.x, lastMidpoint.y);
                        } else {
                            lastMidpoint = midpoint;
                        }

                        startDistance = distance;
                        // A false return from onRotate moves the angle reference forward; a true
                        // return keeps measuring from the earlier angle.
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
                        // After a pinch, the final finger up is reported as the end of the pinch
                        // rather than as a single-finger up.
                        if(touchMode == 2) {
                            twoTouchListener.onPinchEnd();
                        } else {
                            oneTouchListener.onUp(currentPoint);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode != 2) {
                            // Moves within 1 px on both axes are dropped; lastPoint advances only
                            // when a move is reported.
                            if(!(Math.abs(ev.getX() - lastPoint.x) <= 1 && Math.abs(ev.getY() - lastPoint.y) <= 1)) {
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
