package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the picture. The bitmap given to setImageBitmap (a transparent one the
 * size of the shown image) marks the area the frame may cover, fitted into the view. The frame is
 * moved by dragging inside it, resized by dragging an edge or a corner, and keeps the ratio set by
 * setAspectRatio() while fixedAspectRatio is true. The crop rect is in view pixels.
 */
public class CropImageView extends View {

    /** Fixed aspect ratio on or off. The caller calls requestLayout after changing it. */
    public boolean fixedAspectRatio;
    /** Gets the gesture callbacks. */
    public OnCropChangeListener listener;

    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final RectF cropRect = new RectF();
    private RectF bitmapRect = new RectF();
    private Bitmap bitmap;
    private boolean fixedApplied;
    private boolean needsInit = true;
    private int ratioWidth = 1;
    private int ratioHeight = 1;

    private int handle = NONE;
    private final PointF lastTouch = new PointF();
    private final RectF startRect = new RectF();
    private final float touchRadius;
    private final float minSize;
    private final float cornerLength;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 40 * density;
        cornerLength = 20 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFFFFFFFF);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(density);
        guidePaint.setColor(0x88FFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
        cornerPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Sets the area the frame may cover and starts the frame again: the whole area, or the largest
     * centred rect of the ratio when fixedAspectRatio is true.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        needsInit = true;
        if (getWidth() > 0 && getHeight() > 0) {
            updateBitmapRect(getWidth(), getHeight());
        }
    }

    /** A copy of the crop rect in view pixels. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /** Sets and applies the aspect ratio rw:rh; the frame becomes the largest centred rect of it. */
    public void setAspectRatio(int rw, int rh) {
        ratioWidth = rw;
        ratioHeight = rh;
        if (fixedAspectRatio) {
            fixedApplied = true;
            initCropWindow();
        }
    }

    /** Puts the frame at rect (view pixels), kept inside the image area. */
    public void setCropRect(RectF rect) {
        if (rect == null) {
            return;
        }
        cropRect.set(rect);
        if (!bitmapRect.isEmpty() && !cropRect.intersect(bitmapRect)) {
            cropRect.set(bitmapRect);
        }
        invalidate();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Switching between free and fixed, or choosing free again, starts the frame again, as
        // setAspectRatio() does for a new ratio.
        if (bitmapRect != null && (fixedAspectRatio != fixedApplied || !fixedAspectRatio)) {
            fixedApplied = fixedAspectRatio;
            initCropWindow();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsInit) {
            updateBitmapRect(right - left, bottom - top);
        }
    }

    private void updateBitmapRect(int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            bitmapRect = new RectF(0, 0, width, height);
        } else {
            float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            bitmapRect = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        }
        if (!bitmapRect.isEmpty()) {
            needsInit = false;
            initCropWindow();
        }
    }

    private void initCropWindow() {
        if (bitmapRect.isEmpty()) {
            return;
        }
        if (!fixedAspectRatio) {
            cropRect.set(bitmapRect);
        } else {
            float ratio = ratioWidth * 1f / ratioHeight;
            float w = bitmapRect.width();
            float h = w / ratio;
            if (h > bitmapRect.height()) {
                h = bitmapRect.height();
                w = h * ratio;
            }
            cropRect.set(bitmapRect.centerX() - w / 2f, bitmapRect.centerY() - h / 2f,
                    bitmapRect.centerX() + w / 2f, bitmapRect.centerY() + h / 2f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        RectF r = cropRect;
        // Dim the picture outside the frame.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, r.top, dimPaint);
        canvas.drawRect(bitmapRect.left, r.bottom, bitmapRect.right, bitmapRect.bottom, dimPaint);
        canvas.drawRect(bitmapRect.left, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, bitmapRect.right, r.bottom, dimPaint);
        // Rule-of-thirds guides while the frame is being dragged.
        if (handle != NONE) {
            float dx = r.width() / 3f;
            float dy = r.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + dx * i, r.top, r.left + dx * i, r.bottom, guidePaint);
                canvas.drawLine(r.left, r.top + dy * i, r.right, r.top + dy * i, guidePaint);
            }
        }
        canvas.drawRect(r, borderPaint);
        float c = Math.min(cornerLength, Math.min(r.width(), r.height()) / 2f);
        canvas.drawLine(r.left, r.top, r.left + c, r.top, cornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + c, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right - c, r.top, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + c, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = findHandle(x, y);
                if (handle == NONE) {
                    return false;
                }
                if (listener != null) {
                    listener.onCropStart();
                }
                lastTouch.set(x, y);
                startRect.set(cropRect);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handle == NONE) {
                    return false;
                }
                RectF before = new RectF(cropRect);
                if (handle == MOVE) {
                    moveBy(x - lastTouch.x, y - lastTouch.y);
                } else {
                    resize(x, y);
                }
                // The frame must keep at least one image pixel each way.
                if (listener != null && !listener.hasCropArea()) {
                    cropRect.set(before);
                }
                lastTouch.set(x, y);
                if (listener != null) {
                    listener.onCropMove(cropRect.width(), cropRect.height());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handle == NONE) {
                    return false;
                }
                handle = NONE;
                invalidate();
                if (!cropRect.equals(startRect) && listener != null) {
                    listener.onCropEnd(cropRect.width(), cropRect.height());
                }
                return true;
        }
        return handle != NONE;
    }

    /** Which edges a touch at (x, y) takes: a corner, one edge, the inside (move), or nothing. */
    private int findHandle(float x, float y) {
        RectF r = cropRect;
        if (x < r.left - touchRadius || x > r.right + touchRadius || y < r.top - touchRadius || y > r.bottom + touchRadius) {
            return NONE;
        }
        int h = NONE;
        if (Math.abs(x - r.left) <= touchRadius) {
            h |= LEFT;
        } else if (Math.abs(x - r.right) <= touchRadius) {
            h |= RIGHT;
        }
        if (Math.abs(y - r.top) <= touchRadius) {
            h |= TOP;
        } else if (Math.abs(y - r.bottom) <= touchRadius) {
            h |= BOTTOM;
        }
        if (h == NONE && r.contains(x, y)) {
            h = MOVE;
        }
        return h;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(bitmapRect.left - cropRect.left, Math.min(bitmapRect.right - cropRect.right, dx));
        dy = Math.max(bitmapRect.top - cropRect.top, Math.min(bitmapRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /** Drags the taken edges to (x, y), within the image area and no smaller than minSize. */
    private void resize(float x, float y) {
        RectF r = cropRect;
        float min = Math.min(minSize, Math.min(bitmapRect.width(), bitmapRect.height()));
        if ((handle & LEFT) != 0) {
            r.left = clamp(x, bitmapRect.left, r.right - min);
        } else if ((handle & RIGHT) != 0) {
            r.right = clamp(x, r.left + min, bitmapRect.right);
        }
        if ((handle & TOP) != 0) {
            r.top = clamp(y, bitmapRect.top, r.bottom - min);
        } else if ((handle & BOTTOM) != 0) {
            r.bottom = clamp(y, r.top + min, bitmapRect.bottom);
        }
        if (fixedAspectRatio) {
            keepRatio();
        }
    }

    /**
     * Brings the frame back to ratioWidth:ratioHeight after a resize. A corner keeps its opposite
     * corner in place; a single edge changes the other side about the frame's centre.
     */
    private void keepRatio() {
        RectF r = cropRect;
        float ratio = ratioWidth * 1f / ratioHeight;
        boolean horizontal = (handle & (LEFT | RIGHT)) != 0;
        boolean vertical = (handle & (TOP | BOTTOM)) != 0;
        float w = r.width();
        float h = r.height();
        if (horizontal && vertical) {
            // Follow the larger of the two, then fit the room left towards the dragged corner.
            if (w / ratio > h) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            float maxW = (handle & LEFT) != 0 ? r.right - bitmapRect.left : bitmapRect.right - r.left;
            float maxH = (handle & TOP) != 0 ? r.bottom - bitmapRect.top : bitmapRect.bottom - r.top;
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
            if ((handle & LEFT) != 0) {
                r.left = r.right - w;
            } else {
                r.right = r.left + w;
            }
            if ((handle & TOP) != 0) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
        } else if (horizontal) {
            h = w / ratio;
            float cy = r.centerY();
            float maxH = 2 * Math.min(cy - bitmapRect.top, bitmapRect.bottom - cy);
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
                if ((handle & LEFT) != 0) {
                    r.left = r.right - w;
                } else {
                    r.right = r.left + w;
                }
            }
            r.top = cy - h / 2f;
            r.bottom = cy + h / 2f;
        } else {
            w = h * ratio;
            float cx = r.centerX();
            float maxW = 2 * Math.min(cx - bitmapRect.left, bitmapRect.right - cx);
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
                if ((handle & TOP) != 0) {
                    r.top = r.bottom - h;
                } else {
                    r.bottom = r.top + h;
                }
            }
            r.left = cx - w / 2f;
            r.right = cx + w / 2f;
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Callbacks of the crop frame. */
    public interface OnCropChangeListener {
        /** Whether the frame as it is now covers at least one image pixel each way. */
        boolean hasCropArea();

        /** The user has finished changing the frame; width and height of the new frame. */
        void onCropEnd(float width, float height);

        /** The frame is being changed; its current width and height. */
        void onCropMove(float width, float height);

        void a(float value, PointF point);

        void g(float value, PointF point);

        /** A drag of the frame starts. */
        void onCropStart();

        /** The transform is to be recorded. */
        void recordTransform();
    }
}
