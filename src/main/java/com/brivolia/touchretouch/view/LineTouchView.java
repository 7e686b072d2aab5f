/*
 * Reports single strokes: the down point is kept and passed to strokeStartListener, and on up the
 * kept point and the up point go to strokeFinishListener, while move events are not reported. The
 * view always returns true, so it receives the whole gesture.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Touch surface of the line screen: reports where a one-finger stroke starts, and its start and
 * end points when it is lifted.
 */
public class LineTouchView extends View {
    public Consumer<PointF> strokeStartListener;
    public BiConsumer<PointF, PointF> strokeFinishListener;
    private PointF startPoint;

    public LineTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startPoint = point;
            if (strokeStartListener != null) {
                strokeStartListener.accept(point);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && startPoint != null) {
            if (strokeFinishListener != null) {
                strokeFinishListener.accept(startPoint, point);
            }
            startPoint = null;
        }
        return true;
    }
}
