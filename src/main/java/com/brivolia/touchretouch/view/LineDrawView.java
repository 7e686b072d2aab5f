/*
 * Draws one yellow, round-capped line, 3dp wide, between a start point and an end point that are
 * set from outside the view.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.brivolia.touchretouch.support.DisplayUtil;

public class LineDrawView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PointF startPoint;
    private PointF endPoint;

    public LineDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(DisplayUtil.dpToPx(3f));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Stores the start without redrawing. The line only appears once an end point is set.
     */
    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both endpoints exist, for example before the first stroke
        // finishes.
        if (startPoint != null && endPoint != null) {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }
    }
}
