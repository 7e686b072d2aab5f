/*
 * Draws a filled circle with an outline, centred in the view and sized to its shorter side as
 * recorded by onSizeChanged; the outline width is given in dp.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivolia.touchretouch.support.DisplayUtil;

public class CircleColorView1 extends View  implements View.OnClickListener{

    public int fillColor = 0xffffffff;
    /**
     * The alpha byte is zero, so the outline stays invisible until a colour with alpha is
     * assigned.
     */
    public int strokeColor = 0x000000;
    public  int strokeWidth = 2;
    public int diameter;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private int viewHeight;


    public CircleColorView1(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        //填充颜色
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(viewWidth/2F, viewHeight/2F, diameter/2F, paint);

        //描边
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(DisplayUtil.dp2px(strokeWidth));
        // Insetting the radius by half the stroke keeps the outline inside the edge of the fill: a
        // 30x40 view with a 2dp stroke at density 2 has fill radius 15 and outline radius 13, so
        // the 4px stroke spans 11 to 15.
        canvas.drawCircle(viewWidth/2F, viewHeight/2F, diameter/2F - DisplayUtil.dp2px(strokeWidth)/2F, paint);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        diameter = Math.min(w, h);
        viewWidth = w;
        viewHeight = h;
    }
}
