/*
 * Draws a filled circle with a thin outline whose size comes from setSize rather than from
 * measurement. setSize stores the diameter in the width and height fields, enlarges it by 8dp when
 * selected is true, and replaces the layout parameters so the parent lays the view out at that
 * size. draw then paints both circles from those fields.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivolia.touchretouch.support.DisplayUtil;

public class CircleColorView extends View implements View.OnClickListener {
    /**
     * This size is used when setSize receives 0.
     */
    public static  int DEFAULT_SIZE = DisplayUtil.dp2px(34.0F);

    public int fillColor = 0xffffffff;
    public int strokeColor = 0xff999999;
    public  int strokeWidth = 1;
    public int width = DisplayUtil.dp2px(34.0F);
    public int height = DisplayUtil.dp2px(34.0F);
    /**
     * selected is read only in setSize, so a change takes effect on the next setSize call.
     */
    public boolean selected = false;
    private Paint paint = new Paint();

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void setSize(int size){
        if (size == 0){
            size = DEFAULT_SIZE;
        }
        if (selected){
            // For example, size 0 at density 3 becomes 102 px, and selected adds 24 px for 126.
            width  =  height = size + DisplayUtil.dp2px(8.0F);
        }else {
            height = size;
            width = size;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Frame and linear parents get matching parameter types, and a view with no parameters yet
        // or with relative ones is centred through RelativeLayout parameters. Any other type is
        // left unchanged, though the fields still change the drawn size.
        if (lp != null && !(lp instanceof RelativeLayout.LayoutParams)) {
            if (lp instanceof FrameLayout.LayoutParams) {
                setLayoutParams(new FrameLayout.LayoutParams(width, height));
            } else if (lp instanceof LinearLayout.LayoutParams) {
                setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(layoutParams);
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paint == null){
            paint = new Paint();
        }
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(8F);
        // Centre and radius use integer division of the width and height fields rather than the
        // laid-out size, so a width of 101 gives 50.
        canvas.drawCircle(width/2, height/2, width/2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // The outline radius is one pixel smaller than the fill radius.
        canvas.drawCircle(width/2, height/2, width/2 - 1, paint);
    }
}
