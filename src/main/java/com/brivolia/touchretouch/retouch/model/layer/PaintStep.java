package com.brivolia.touchretouch.retouch.model.layer;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

public class PaintStep extends LayerStep {

    /**
     * liveTexture (the buffer before the stroke) becomes the target and bitmapTexture (after) the
     * source. Callers pass the old texture id, then the new one: the old id goes to originY, which
     * undo reads, and the new id to originX, which redo reads.
     */
    public PaintStep(FrameBuffer liveTexture, FrameBuffer bitmapTexture, int originY, int originX) {
        type = LayerStep.TYPE_PAINT;
        targetTexture = liveTexture;
        sourceTexture = bitmapTexture;
        this.originX = originX;
        this.originY = originY;
    }
}
