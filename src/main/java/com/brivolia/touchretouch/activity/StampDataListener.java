package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampHelper;
import com.brivolia.touchretouch.retouch.model.texture.TextureState;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

/**
 * Applies a saved TextureState to StampHelper and the activity's buffers, then requests a redraw.
 */
class StampDataListener implements StampHelper.HistoryHandler {
    final StampActivity activity;

    StampDataListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void undo(TextureState t) {
        // Undo reads width, offsetX, sourceTexture and maskTexture; redo reads height, offsetY,
        // targetTexture and resultTexture from the same state.
        StampHelper.instance.cloneTexture = t.width;
        StampHelper.instance.previewTexture = t.offsetX;
        activity.stampBufferA = t.sourceTexture;
        activity.stampBufferB = t.maskTexture;
        activity.surfaceView.requestRender(activity.surfaceTexture);
    }

    @Override
    public void redo(TextureState t) {
        StampHelper.instance.cloneTexture = t.height;
        StampHelper.instance.previewTexture = t.offsetY;
        activity.stampBufferA = t.targetTexture;
        activity.stampBufferB = t.resultTexture;
        // Only redo replaces null buffers with new FrameBuffers before rendering.
        if (activity.stampBufferA == null)
            activity.stampBufferA = new FrameBuffer();
        if (activity.stampBufferB == null)
            activity.stampBufferB = new FrameBuffer();
        activity.surfaceView.requestRender(activity.surfaceTexture);
    }
}
