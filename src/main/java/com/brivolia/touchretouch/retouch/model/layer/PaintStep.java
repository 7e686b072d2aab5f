package com.brivolia.touchretouch.retouch.model.layer;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

public class PaintStep extends LayerStep {

    /**
     * liveTexture becomes the target and bitmapTexture the source, placed at originX and originY.
     */
    public PaintStep(FrameBuffer liveTexture, FrameBuffer bitmapTexture, int originX, int originY) {
        type = LayerStep.TYPE_PAINT;
        targetTexture = liveTexture;
        sourceTexture = bitmapTexture;
        this.originX = originX;
        this.originY = originY;
    }
}
