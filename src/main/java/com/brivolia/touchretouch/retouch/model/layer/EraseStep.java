/*
 * Layer step of erase type: liveTexture becomes the target and bitmapTexture the source.
 */
package com.brivolia.touchretouch.retouch.model.layer;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

public class EraseStep extends LayerStep {

    /**
     * The parameters take originY before originX; callers must pass them in that order.
     */
    public EraseStep(FrameBuffer liveTexture, FrameBuffer bitmapTexture, int originY, int originX) {
        type = LayerStep.TYPE_ERASE;
        targetTexture = liveTexture;
        sourceTexture = bitmapTexture;
        this.originX = originX;
        this.originY = originY;
    }
}
