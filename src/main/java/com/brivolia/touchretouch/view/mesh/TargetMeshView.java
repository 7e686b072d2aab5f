/*
 * Fits the bitmap inside the view while keeping its aspect ratio, centres it, and lays an evenly
 * spaced 121x121 vertex grid over that rectangle. The grid is kept in originalPoints, with an
 * independent copy in meshPoints for the base view to move. Scale and translation are then reset
 * so that later moves start from this grid.
 */
package com.brivolia.touchretouch.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TargetMeshView extends BaseMeshView {

    public int offsetX = 0;
    public int offsetY = 0;

    public int meshWidth ;
    public int meshHeight;

    Paint paint2 = new Paint();

    public float meshLeft;
    public float meshTop;
    public float meshRight;

    public TargetMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The rebuild uses getWidth and getHeight, so it should be called after the view has been laid
     * out.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rebuildMesh(false);
    }

    public void rebuildMesh(boolean isReset) {
        if (bitmap == null) return;
        // A reset only redraws and keeps the current mesh.
        if (isReset){
            invalidate();
            return;
        }

        gridColumns = 120;
        gridRows = 120;
        offsetY = 0;
        offsetX = 0;
        pointCount = ((gridColumns + 1) * (gridRows + 1));
        originalPoints = new float[pointCount * 2];
        meshPoints = new float[pointCount * 2];
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        meshWidth = bitmap.getWidth();
        meshHeight = bitmap.getHeight();


        float bitmapRatio = (float) meshWidth / meshHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        // 计算 mesh 宽高，使其按比例完整显示在 view 内并居中
        if (bitmapRatio > viewRatio) {
            meshWidth = viewWidth;
            meshHeight = (int) (viewWidth / bitmapRatio);
            offsetY = (viewHeight - meshHeight) / 2;
        } else {
            meshHeight = viewHeight;
            meshWidth = (int) (viewHeight * bitmapRatio);
            offsetX = (viewWidth - meshWidth) / 2;
        }

        int index = 0;
        // Vertices go row by row with x varying fastest, the order drawBitmapMesh expects.
        for (int i = 0; i <= gridRows; i++) {
            float ty = (float) meshHeight / gridRows * i;
            for (int j = 0; j <= gridColumns; j++) {
                float tx = (float) meshWidth / gridColumns * j;
                originalPoints[2 * index] = meshPoints[2 * index] = tx + offsetX;
                originalPoints[2 * index + 1] = meshPoints[2 * index + 1] = ty+offsetY;
                index += 1;
            }
        }

        float[] pointsCopy = originalPoints.clone();
        // meshPoints becomes a separate array, so moving the mesh leaves originalPoints unchanged.
        meshPoints = originalPoints.clone();

        // Edges of the fitted bitmap rectangle in view coordinates.
        meshLeft = offsetX;
        meshTop = offsetY;
        meshRight = offsetX + meshWidth;
        // Resetting these makes the deltas in translate and scaleMesh start from the new grid.
        scale = 1.0f;
        translateX = 0.0f;
        translateY = 0.0f;
        invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        paint2.setAntiAlias(true);
        paint2.setFilterBitmap(true);

    }



}
