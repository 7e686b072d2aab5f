/*
 * Captures a layer's transform as a snapshot of a Matrix plus offsets, bounds, a mode, a rotation
 * and flags. Each constructor copies the matrix's nine values into a new array, so later changes
 * to that Matrix do not alter the snapshot. The bounds RectF is kept by reference.
 */
package com.brivolia.touchretouch.retouch.model;

import android.graphics.Matrix;
import android.graphics.RectF;

public class TransformState {
    public int layerId;
    /**
     * Nine entries in Matrix.getValues order.
     */
    public float[] matrixValues;
    public float offsetX;
    public float offsetY;
    public RectF bounds;
    public int mode;
    public float rotation;
    public int flags;

    public TransformState(int layerId, Matrix matrix, float offsetX, float offsetY, RectF bounds) {
        this.layerId = layerId;
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.bounds = bounds;
    }

    /**
     * Sets offsetY but leaves offsetX and flags at 0; the scale argument is not stored.
     */
    public TransformState(int layer, Matrix matrix, int mode, float rotation, float scale, float offsetY, RectF bounds) {
        layerId = layer;
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
        this.bounds = bounds;
        this.offsetY = offsetY;
        this.mode = mode;
        this.rotation = rotation;
    }

    /**
     * The scale argument is not stored here either.
     */
    public TransformState(int layer, Matrix matrix, int mode, float rotation, float scale, float offsetX, RectF rect, int flags, float offsetY) {
        layerId = layer;
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
        this.bounds = rect;
        this.mode = mode;
        this.rotation = rotation;
        this.flags = flags;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

}
