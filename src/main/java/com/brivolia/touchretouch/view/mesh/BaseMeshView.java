/*
 * A view that draws a bitmap warped through a grid of (gridColumns+1)*(gridRows+1) vertices,
 * stored as interleaved x,y pairs in meshPoints and handed to Canvas.drawBitmapMesh in onDraw.
 * translate, scaleMesh and zoomAt change meshPoints in place, each applying only the difference
 * from the stored translateX/translateY or scale, so those fields must stay in step with the
 * array. While meshPoints is null every method returns early and nothing is drawn.
 */
package com.brivolia.touchretouch.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BaseMeshView extends View {

    public Paint paint;
    public float[] originalPoints;
    public float[] meshPoints;

    public int gridColumns = 120;
    public int gridRows =  120;
    /**
     * Computed once from the defaults (121 * 121 = 14641 vertices, 29282 floats); changing
     * gridColumns or gridRows later does not update it, so it must be recomputed alongside them.
     */
    public int pointCount = (gridColumns + 1) * (gridRows + 1);

    public Bitmap bitmap = null;
    public float scale = 1.0f;
    public float translateX = 0;
    public float translateY = 0;

    public float baseScale = 1.0f;

    public float accumulatedX = 0;
    public float accumulatedY = 0;

    public BaseMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        new ArrayList<>();
        new RectF();
        new RectF();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes an absolute translation and moves every vertex by its difference from the last one:
     * with translateX at 10, translate(25, y) adds 15 to each x.
     */
    public void translate(float path, float path1) {
        if (meshPoints == null) return;

        //平移 = 之前的坐标 + 偏移量
        float tempTranslateX = path - translateX;
        float tempTranslateY = path1 - translateY;

        translateX = path;
        translateY = path1;

        for (int i = 0; i < pointCount; i++) {
            float originX = meshPoints[i * 2];
            float originY = meshPoints[i * 2 + 1];

            meshPoints[2 * i] = originX + tempTranslateX;
            meshPoints[2 * i + 1] = originY + tempTranslateY;
        }
        invalidate();
    }

    public void scaleMesh(float scale1) {
        if (meshPoints == null) return;
        // The ratio is relative to the previous scale: going from scale 2 to scaleMesh(3)
        // stretches every distance from the pivot by 1.5.
        float tempScale = scale1 / scale;
        scale = scale1;
        // The pivot is vertex pointCount / 2; on the 121x121 grid that is index 7320, row 60 and
        // column 60, the grid centre.
        float centerX = meshPoints[(pointCount / 2) * 2];
        float centerY = meshPoints[(pointCount / 2) * 2 + 1];
        for (int i = 0; i < pointCount; i++) {

            // The pivot maps onto itself, so it is left untouched.
            if (i == pointCount / 2)
                continue;
            float originX = meshPoints[i * 2];
            float originY = meshPoints[i * 2 + 1];
            meshPoints[2 * i] = centerX + tempScale * (originX - centerX);
            meshPoints[2 * i + 1] = centerY + tempScale * (originY - centerY);
        }
        invalidate();
    }

    /**
     * Shifts the mesh before scaling about the centre vertex so that the focus point ends where it
     * started. Example: centre 100, focus 60, ratio 2 gives a shift of 40, moving the centre to
     * 140 and the focus point to 100, which the scale then maps back to 140 + 2 * (100 - 140) =
     * 60.
     */
    public void zoomAt(float scaleX, float focusX, float focusY) {

        if (meshPoints == null) return;

        float scaleLikeMesh = scaleX / scale;


        int centerIndex = pointCount / 2;
        float px = meshPoints[2 * centerIndex];
        float py = meshPoints[2 * centerIndex + 1];

        // Running total of the shifts that zooms have added.
        accumulatedX += (px - focusX) * (scaleLikeMesh - 1);
        accumulatedY += (py - focusY) * (scaleLikeMesh - 1);

        translate( translateX + (px - focusX) * (scaleLikeMesh - 1),
               translateY + (py - focusY) * (scaleLikeMesh - 1));

        scaleMesh(scaleX);
        invalidate();

    }

    /**
     * drawBitmapMesh reads (gridColumns+1)*(gridRows+1) vertices from meshPoints, so the array
     * length must match the current grid size; any exception while drawing is caught, and that
     * frame is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (bitmap != null && meshPoints != null && !bitmap.isRecycled()) {
                canvas.drawBitmapMesh(
                        bitmap,
                        gridColumns, gridRows,
                        meshPoints, 0,
                        null, 0,
                        null
                );
            }
        } catch (Exception ignored) {

        }
    }
}
