/*
 * Base record for a layer step: two FrameBuffers, an origin and a type code.
 */
package com.brivolia.touchretouch.retouch.model.layer;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

public class LayerStep {
    public FrameBuffer sourceTexture;
    public FrameBuffer targetTexture;
    public int originY;
    public int originX;
    /**
     * Set by subclasses to TYPE_PAINT or TYPE_ERASE.
     */
    public int type;

    public static final int TYPE_PAINT = 1;
    public static final int TYPE_ERASE = 2;
}
