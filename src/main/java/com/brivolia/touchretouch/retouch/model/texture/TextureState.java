package com.brivolia.touchretouch.retouch.model.texture;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

/**
 * Snapshot of textures together with their size and offset
 */

public class TextureState {
    /**
     * Buffers are stored by reference as passed. Width, height and the offsets describe where this
     * snapshot sits.
     */
    public FrameBuffer targetTexture;
    public FrameBuffer sourceTexture;
    public FrameBuffer resultTexture;
    public FrameBuffer maskTexture;

    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    // 1 represents first texture, while 2 represents second texture
    public int type;
}
