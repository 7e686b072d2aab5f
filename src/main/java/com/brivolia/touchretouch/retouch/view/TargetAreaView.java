/*
 * Draws a target cursor at a chosen point: an outer ring sized by an adjustable radius and a
 * fixed-size inner icon. Both bitmaps are decoded from resources and reloaded on draw if either
 * was recycled. setRadiusByProgress maps a 0–100 progress value onto currentRadius, and onDraw
 * divides by the view's own scale so the icons keep their on-screen size when the view is scaled.
 */
package com.brivolia.touchretouch.retouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;

import app.text.TextBuilder;

import com.brivolia.touchretouch.R;

public class TargetAreaView extends View {
    private boolean showOuter = true;
    /**
     * 45/50 = 0.9, applied to the inner icon's drawn size and to innerRadius.
     */
    public float scale = (45 / 50.0f);
    private Bitmap targetBitmap;
    private Bitmap outerBitmap;
    private Context context;
    private PointF center;
    private Matrix matrix;
    private int innerRadius;
    private int outerRadius;
    private int currentRadius;

    public TargetAreaView(Context context) {
        super(context, null);
        this.context = context;
        loadBitmaps();
        matrix = new Matrix();
    }

    private void loadBitmaps() {
        // Reloads both bitmaps if either is missing or recycled; a reload also resets
        // currentRadius to innerRadius, which discards a radius set earlier.
        if (targetBitmap == null || targetBitmap.isRecycled() || outerBitmap == null || outerBitmap.isRecycled()) {
            targetBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_targetarea_icon_target);
            outerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_targetarea_icon_target_out);

            // With a 100-pixel-wide target icon this gives 100 / 2 × 0.9 = 45.
            innerRadius = (int) (targetBitmap.getWidth() / 2.0f * scale);
            outerRadius = outerBitmap.getWidth() / 2;
            currentRadius = innerRadius;

            invalidate();
        }
    }

    public Bitmap getCursorBitmap() {
        return targetBitmap;
    }

    /**
     * In bitmap pixels, not compensated for the view's scaleX/scaleY.
     */
    public int getRadius() {
        return currentRadius;
    }

    public void reset() {
        this.center = null;
        invalidate();
    }

    public void setCenterP(PointF point) {
        this.center = point;
        invalidate();
    }

    public void centerOnScreen() {
        // Before layout, getWidth and getHeight are 0, so this yields (0, 0).
        this.center = new PointF(getWidth() / 2.0f, getHeight() / 2.0f);
        invalidate();
    }

    /**
     * Two segments: below 50 the range is innerRadius to 2×innerRadius with percent = progress/50;
     * from 50 on it is 2× to 4× with percent = (progress−50)/50. For example, 75 gives percent 0.5
     * within 2r–4r, and 50 starts at percent 0 of the upper segment.
     */
    public void setRadiusByProgress(int progress) {
        int from = innerRadius;
        int to;
        float percent;
        if (progress < 50) {
            percent = progress / 50.0f;
            to = 2 * innerRadius;
        } else {
            percent = (progress - 50) / 50.0f;
            from = 2 * innerRadius;
            to = 4 * innerRadius;
        }

        // TextBuilder.mulAdd combines the range ends and the percent into the final radius.
        currentRadius = (int) TextBuilder.mulAdd(to, from, percent, from);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a center has been set.
        if (this.center != null) {
            loadBitmaps();

            if (showOuter) {
                // outer
                matrix.setTranslate(center.x - outerRadius, center.y - outerRadius);
                // Scales the ring about the center by currentRadius/outerRadius, then divides by
                // the view scale so the ring's on-screen radius follows currentRadius.
                matrix.postScale((currentRadius * 1.0f / outerRadius) / getScaleX(), (currentRadius * 1.0f / outerRadius) / getScaleY(), center.x, center.y);
                canvas.drawBitmap(outerBitmap, matrix, null);
            }

            // inner
            matrix.setTranslate(center.x - targetBitmap.getWidth() / 2.0f, center.y - targetBitmap.getHeight() / 2.0f);
            // The inner icon uses the fixed scale only and does not grow with currentRadius.
            matrix.postScale(scale * (1.0f / getScaleX()), scale * (1.0f / getScaleY()), center.x, center.y);
            canvas.drawBitmap(targetBitmap, matrix, null);
        }
    }
}
