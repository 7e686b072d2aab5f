/*
 * Draws a slider whose track is a colour gradient and turns one-finger drags into a progress value
 * from 0 to 1. The track span is inset by thumbRadius from each padded edge, and drawing, the
 * shader and touch mapping all use that same span. Touch input goes through setProgress, which
 * clamps it, and then reaches the listener as onMove during a drag and as onChanged then onStop
 * when the gesture ends.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.support.DisplayUtil;

/**
 * Slider whose track is a gradient from a start colour to an end colour. progress runs from 0 at
 * the left end to 1 at the right end.
 */
public class ColorSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor = 0xFF000000;
    private int endColor = 0xFFFFFFFF;
    private float progress = 0.5f;
    private final int thumbRadius;
    private final int trackHeight;
    private OnProgressListener listener;

    public interface OnProgressListener {
        /** While dragging: value is the progress in percent, progress runs 0..1. */
        void onMove(float value, float progress);

        /** The finger is lifted; progress is the final value. */
        void onChanged(float progress);

        void onStop();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DisplayUtil.dpToPx(9.0F);
        trackHeight = DisplayUtil.dpToPx(4.0F);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(trackHeight);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(DisplayUtil.dpToPx(1.0F));
        thumbBorderPaint.setColor(0xFF999999);
    }

    public void setOnSeekListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /** Colours of the left and right ends of the track. */
    public void setColors(int start, int end) {
        startColor = start;
        endColor = end;
        // Before the first layout the width is 0 and updateShader does nothing; onSizeChanged
        // builds the gradient later from these colours.
        updateShader();
        invalidate();
    }

    /** Moves the thumb without calling the listener; the value is kept within 0..1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to the thumb's diameter plus vertical padding so the thumb is not cut off; the
        // parent's spec can still override it.
        int height = resolveSize(thumbRadius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private void updateShader() {
        if (getWidth() > 0) {
            // The gradient covers the same span as the drawn line, so startColor sits under
            // progress 0 and endColor under progress 1; CLAMP fills the rounded caps with the end
            // colours.
            trackPaint.setShader(new LinearGradient(trackLeft(), 0, trackRight(), 0, startColor, endColor, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, trackPaint);
        // Maps progress linearly onto the track span; e.g. a span from 30 to 330 px with progress
        // 0.25 puts the thumb at x = 105.
        float thumbX = trackLeft() + (trackRight() - trackLeft()) * progress;
        canvas.drawCircle(thumbX, cy, thumbRadius - thumbBorderPaint.getStrokeWidth(), thumbPaint);
        canvas.drawCircle(thumbX, cy, thumbRadius - thumbBorderPaint.getStrokeWidth(), thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN has no break and runs on into the MOVE case, so the touch-down point
                // already sets progress and reports onMove; the parent is asked not to intercept,
                // so it cannot take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                float width = trackRight() - trackLeft();
                // A span of zero or less gives 0; otherwise setProgress clamps x beyond either
                // end, e.g. x = 400 on a 30..330 track gives 1.
                setProgress(width <= 0 ? 0 : (event.getX() - trackLeft()) / width);
                if (listener != null) {
                    listener.onMove(progress * 100, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // A cancelled gesture also reports onChanged and onStop with the last
                    // progress.
                    listener.onChanged(progress);
                    listener.onStop();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
