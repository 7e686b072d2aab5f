/*
 * Draws a disc in the fixed colour 0xDDFF00 whose edge fades out through a radial gradient.
 * Hardness sets where the solid centre starts to fade and opacity sets its alpha, and each setter
 * rebuilds the gradient and redraws. setSize sets the requested size and layout parameters, and
 * onSizeChanged rebuilds the gradient once the real size is known.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivolia.touchretouch.support.DisplayUtil;

/**
 * 径向渐变
 */
public class CircleGradientColorView extends View implements View.OnClickListener {

    public static int DEFAULT_SIZE = DisplayUtil.dp2px(34.0F);

    public int width = DisplayUtil.dp2px(34.0F);
    public int height = DisplayUtil.dp2px(34.0F);

    private Paint paint;

    private float hardness = 0.7f;
    private float opacity = 1f;

    RadialGradient gradient;


    /**
     * These hold the stop colours and stop positions, rewritten on each updateGradient.
     */
    int[] colors = new int[3];
    float[] positions = new float[3];

    public CircleGradientColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);


        updateGradient();
    }

    private void updateGradient() {
        // The laid-out size once there is one, before layout the requested size, because the
        // laid-out view need not be square. w / 2 is integer division.
        int w = getWidth() > 0 ? getWidth() : width;
        int h = getHeight() > 0 ? getHeight() : height;
        float cx =  w / 2;
        float cy =  h / 2;
        float radius = w/2;

        // RadialGradient rejects a radius that is not positive, so zero sizes are raised to 1
        // pixel.
        if (cx <= 0) cx = 1f;
        if (cy <= 0) cy = 1f;
        if (radius <= 0) radius = 1f;

        // Alpha is opacity scaled to 0–255 and truncated: 1.0 gives 0xFF and 0.5 gives 127 (0x7F).
        int color = (0xddff00 | ((int) (opacity * 255) << 24));
        // The solid part ends at s, a fraction of the radius that runs from 0.6 to 1.0 as hardness
        // goes from 0 to 1; the default 0.7 gives 0.88.
        float s = hardness*0.4f+0.6f;
        colors[0] = color;
        colors[1] = color;
        // The last stop keeps the same RGB with zero alpha, so the fade changes only transparency.
        colors[2] = 0xDDFF00;


        positions[0] = 0f;
        positions[1] = s;
        positions[2] = 1f;

        // CLAMP extends the edge colour, which is transparent here, beyond the radius.
        gradient = new RadialGradient(cx, cy, radius , colors, positions, Shader.TileMode.CLAMP);


    }

    public void setHardness(float hardness){
        this.hardness = hardness;
        Log.e("CircleGradientColorView", "setHardness: " + hardness);
        updateGradient();
        invalidate();
    }
    public void setOpacity(float opacity){
        this.opacity = opacity;
        Log.e("CircleGradientColorView", "setOpacity: " + opacity);
        updateGradient();
        invalidate();
    }

    public void setSize(int size){
        // The argument is doubled before use, so 20 becomes 40 pixels, and 0 falls back to
        // DEFAULT_SIZE.
        size = size * 2;
        if (size == 0){
            size = DEFAULT_SIZE;
        }
        width =  height = size ;

        ViewGroup.LayoutParams lp = getLayoutParams();
        // This makes the same layout-parameter choice as CircleColorView: frame and linear parents
        // keep their type, and no parameters or relative ones yield centred RelativeLayout
        // parameters.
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
        updateGradient();
        // postInvalidate, unlike the invalidate in the setters above, can also be called off the
        // UI thread.
        postInvalidate();

    }
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is rebuilt here because the constructor built it from the requested size
        // before layout.
        updateGradient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient == null || paint == null){
            return;
        }

        canvas.drawColor(0);
        paint.setShader(gradient);
        // The circle and the gradient both use the laid-out size.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);

    }
}
