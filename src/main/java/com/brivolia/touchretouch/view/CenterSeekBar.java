/*
 * Draws a horizontal seek bar whose highlighted segment runs from an anchor point to the thumb,
 * and reports an integer progress from 0 to 100 taken from the thumb's place along the track. In
 * centred mode the anchor is the middle of the view, so the highlight can grow to either side;
 * otherwise it sits near the left end. onSizeChanged sets the track bounds that setCentered,
 * setProgress and touch handling rely on, so calls made before layout work with a zero-width
 * track. Dragging the thumb calls OnSeekListener when progress changes and again when the finger
 * lifts.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivolia.touchretouch.activity.AdjustActivity;
import com.brivolia.touchretouch.support.DisplayUtil;

public class CenterSeekBar extends View {
    private int lineColor = 0xFF666666;
    private int activeColor = 0xFFDDFF00;
    private int viewWidth;
    private int viewHeight;
    private int strokeWidth;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue;
    private float maxValue;

    /**
     * thumbX, minX, maxX and centerX are pixel positions along x; minX and maxX are inset by
     * thumbRadius so the thumb stays inside the view.
     */
    private float thumbX;
    private float minX;
    private float maxX;

    private float centerX;
    private int progress;
    private int trackWidth;
    private OnSeekListener listener;

    private boolean centered;
    private int thumbRadius;

    public CenterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        minValue = -100;
        maxValue = 100;
        centered = true;
        thumbRadius = DisplayUtil.dp2px(9.0F);
        thumbX = thumbRadius;
    }

    private int computeProgress() {
        // The result truncates toward zero: with minX 27 and trackWidth 946, a thumb at 500 gives
        // (473 / 946) * 100 = 50, and a thumb at 499 gives 49.
        return (int) ((thumbX - minX) * 1F / trackWidth * 100);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        if (centered) {
            // Only the anchor and progress change here; thumbX stays where it is until setProgress
            // or a touch moves it.
            centerX = viewWidth / 2F;
            progress = 50;
        } else {
            progress = 0;
            centerX = minX + thumbRadius;
        }

        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // In centred mode 50 puts the thumb exactly on centerX. In uncentred mode centerX is
        // minX + thumbRadius, so 50 is placed along the track like any other value.
        if (centered && progress == 50) {
            thumbX = centerX;
        } else {
            // This is the inverse of computeProgress: with minX 27 and trackWidth 946, progress 25
            // places the thumb at 27 + 236.5 = 263.5.
            thumbX = minX + trackWidth * progress * 1f / 100;
        }
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(lineColor);
        // The grey base line spans the full track, and the active line is drawn over it from
        // centerX to thumbX, which may lie on either side.
        canvas.drawLine(thumbRadius, viewHeight / 2F,
                viewWidth - thumbRadius, viewHeight / 2F, paint);

        paint.setColor(activeColor);
        canvas.drawLine(centerX, viewHeight / 2F,
                thumbX, viewHeight / 2F, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, viewHeight / 2F, thumbRadius, paint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        strokeWidth = DisplayUtil.dp2px(5f);
        paint.setStrokeWidth(strokeWidth);
        // In centred mode a resize moves the thumb back to the middle and discards its previous
        // position.
        if (centered) {
            centerX = w / 2F;
            thumbX = centerX;
        }
        minX = thumbRadius;
        maxX = w - thumbRadius;
        trackWidth = (int) (maxX - minX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is requested before any check, so a scrolling parent cannot take the gesture even
        // when the touch is then rejected.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        float y = event.getY();
        // A second finger ends handling of the event by returning false.
        if (event.getPointerCount() >= 2) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only x is tested: the press must land within thumbRadius plus 3dp of the thumb
                // centre. Otherwise the method returns false, and the view gets no further events
                // of that gesture.
                boolean touchThumb = thumbX - DisplayUtil.dp2px(3.0F) - thumbRadius <= x
                        && x <= thumbX + DisplayUtil.dp2px(3.0F) + thumbRadius;
                if (!touchThumb) {
                    return false;
                }
                // On press the thumb jumps to the finger, clamped to [minX, maxX].
                thumbX = Math.max(minX, Math.min(maxX, x));
                int p = computeProgress();
                if (listener != null) {
                    // Any OnSeekListener receives the callbacks.
                    OnSeekListener activity = listener;
                    if (p != progress) {
                        // The listener is told only when the integer progress actually changes.
                        activity.onCenterSeekBarProgress(this, computeProgress());
                    }
                }
                progress = p;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (x < minX) {
                    // The thumb is already pinned at this edge, so nothing would change and the
                    // method returns without redrawing or notifying.
                    if (thumbX == minX) {
                        return true;
                    }
                    thumbX = minX;
                } else if (x > maxX) {
                    if (thumbX == maxX) {
                        return true;
                    }
                    thumbX = maxX;
                } else {
                    thumbX = x;
                }
                p = computeProgress();
                if (listener != null) {
                    if (p != progress) {
                        listener.onCenterSeekBarProgress(this, computeProgress());
                    }
                }
                progress = p;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // This is sent on every lift, whether or not the progress moved.
                    listener.onCenterSeekBarStop(this);
                }
                break;
        }
        return true;
    }

    public interface OnSeekListener {
        void onCenterSeekBarProgress(CenterSeekBar view, int progress);

        void onCenterSeekBarStop(CenterSeekBar view);
    }
}
