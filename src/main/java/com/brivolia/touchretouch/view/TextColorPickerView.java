/*
 * Tracks a single finger over the view and reports its position to a ColorPickListener, both in
 * pixels and as fractions of the view's size. It also draws a ring marker at the last touch point
 * in the colour held by the public color field. color defaults to black and is only read here, by
 * onDraw.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.support.DisplayUtil;

public class TextColorPickerView extends View {
    public int color;
    public ColorPickListener listener;
    /**
     * Last clamped touch position in pixels; null until the first touch, when onDraw adds nothing,
     * and still set after release, so the marker stays until the next touch.
     */
    public Point touchPoint;

    public TextColorPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        color = Color.BLACK;
    }

    protected void onDraw(Canvas canvas) {
        if (touchPoint == null) {
            super.onDraw(canvas);
            return;
        }
        float thinStroke = (float) DisplayUtil.dp2px(3.0f);
        float colorStroke = (float) DisplayUtil.dp2px(8.0f);
        float radius = (float) DisplayUtil.dp2px(50.0f);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke);
        canvas.drawCircle((float) touchPoint.x, (float) touchPoint.y, radius, paint);
        paint.setColor(color);
        paint.setStrokeWidth(colorStroke);
        // Places the colour band just inside the white ring: if dp2px gives 9, 24 and 150 for
        // thin, colour and radius, the band's centre radius is 150 - 4.5 - 12 = 133.5, so its
        // outer edge at 145.5 meets the white ring's inner edge.
        canvas.drawCircle((float) touchPoint.x, (float) touchPoint.y, (radius - (thinStroke / 2.0f)) - (colorStroke / 2.0f), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke);
        // The centre dot also uses color, since the paint colour was switched above; it draws a 3
        // dp outline and then the same circle filled.
        canvas.drawCircle((float) touchPoint.x, (float) touchPoint.y, (float) DisplayUtil.dp2px(3.0f), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) touchPoint.x, (float) touchPoint.y, (float) DisplayUtil.dp2px(3.0f), paint);
        super.onDraw(canvas);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false, here or when no listener is set, leaves the event unconsumed; if that
        // happens on ACTION_DOWN, the view gets no further events of that gesture.
        if (motionEvent.getPointerCount() >= 2) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (x < 0.0f) {
            x = 0.0f;
        }
        // Points past the edge become the size minus one, while a point exactly on the edge stays,
        // so the fraction below reaches 1.0 only in that case.
        if (x > ((float) getWidth())) {
            x = (float) (getWidth() - 1);
        }
        if (y < 0.0f) {
            y = 0.0f;
        }
        if (y > ((float) getHeight())) {
            y = (float) (getHeight() - 1);
        }
        PointF pointF = new PointF(x / ((float) getWidth()), y / ((float) getHeight()));
        if (pointF.x < 0.0f) {
            pointF.x = 0.0f;
        }
        if (pointF.y < 0.0f) {
            pointF.y = 0.0f;
        }
        if (pointF.x > 1.0f) {
            pointF.x = 1.0f;
        }
        if (pointF.y > 1.0f) {
            pointF.y = 1.0f;
        }
        touchPoint = new Point((int) x, (int) y);
        // Masking with ACTION_MASK separates down/up/move. Other actions still redraw and are
        // consumed.
        int actionMasked = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    listener.onPointMoved(touchPoint, pointF);
                }
            } else {
                listener.onPointReleased(touchPoint, pointF);
            }
        } else {
            listener.onPointPressed(touchPoint, pointF);
        }
        invalidate();
        return true;
    }

    public interface ColorPickListener {
        void onPointMoved(Point point, PointF pointF);

        void onPointReleased(Point point, PointF pointF);

        void onPointPressed(Point point, PointF pointF);
    }
}
