/*
 * Tool step that carries a start point and an end point, size values and two flip flags.
 */
package com.brivolia.touchretouch.retouch.model.step;

public class DualPointStep extends ToolStep {
    public int width;
    public int height;
    public boolean flipX;
    public boolean flipY;
    public PointStep startPoint;
    public PointStep endPoint;

    public DualPointStep(int layer, int mode, int index, int srcX, int width, int height, int brushSize, boolean flipHorizontal, boolean flipVertical, PointStep startPoint, PointStep endPoint) {
        super(layer, mode, index, srcX, width);
        type = EditStep.TYPE_DUAL;

        // The width field takes the height argument and height takes brushSize; the width argument
        // only reaches the superclass.
        this.width = height;
        this.height = brushSize;
        this.flipX = flipHorizontal;
        this.flipY = flipVertical;
        // Points are copied, so later edits to the caller's PointStep or PointF do not change this
        // step; a null point stays null.
        if (startPoint != null)
            this.startPoint = new PointStep(startPoint);
        if (endPoint != null)
            this.endPoint = new PointStep(endPoint);
    }
}
