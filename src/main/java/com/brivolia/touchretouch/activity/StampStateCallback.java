/*
 * Applies StampHelper history steps to StampActivity by swapping two texture ids and two frame
 * buffers from a TextureState, then re-rendering. Redo reads height, offsetY, targetTexture and
 * resultTexture. Undo reads width, offsetX, sourceTexture and maskTexture.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampHelper;
import com.brivolia.touchretouch.retouch.model.texture.TextureState;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class StampStateCallback implements StampHelper.HistoryHandler {
    final StampActivity activity;

    StampStateCallback(StampActivity stampActivity) {
        super();
        this.activity = stampActivity;
    }

    @Override
    public void redo(TextureState state) {
        StampHelper.instance.cloneTexture = state.height;
        StampHelper.instance.previewTexture = state.offsetY;
        this.activity.stampBufferA = state.targetTexture;
        this.activity.stampBufferB = state.resultTexture;
        // Redo replaces a missing buffer with a new empty FrameBuffer. Undo assigns whatever the
        // state holds, including null.
        if (this.activity.stampBufferA == null) {
            this.activity.stampBufferA = new FrameBuffer();
        }
        if (this.activity.stampBufferB == null) {
            this.activity.stampBufferB = new FrameBuffer();
        }
        this.activity.surfaceView.render(this.activity.surfaceTexture);
    }

    @Override
    public void undo(TextureState state) {
        StampHelper.instance.cloneTexture = state.width;
        StampHelper.instance.previewTexture = state.offsetX;
        this.activity.stampBufferA = state.sourceTexture;
        this.activity.stampBufferB = state.maskTexture;
        this.activity.surfaceView.render(this.activity.surfaceTexture);
    }
}
