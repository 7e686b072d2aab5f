/*
 * Applies StampHelper history steps for StampActivity. It copies saved texture ids and frame
 * buffers from a TextureState into the helper and the activity, then requests a render. Undo reads
 * width, offsetX, sourceTexture and maskTexture, while redo reads height, offsetY, targetTexture
 * and resultTexture, so each state holds both sides of one step.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampHelper;
import com.brivolia.touchretouch.retouch.model.texture.TextureState;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class StampDataListener implements StampHelper.HistoryHandler {
    final StampActivity activity;

    StampDataListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void undo(TextureState state) {
        StampHelper.instance.cloneTexture = state.width;
        StampHelper.instance.previewTexture = state.offsetX;
        activity.stampBufferA = state.sourceTexture;
        activity.stampBufferB = state.maskTexture;
        activity.surfaceView.requestRender(activity.surfaceTexture);
    }

    @Override
    public void redo(TextureState state) {
        StampHelper.instance.cloneTexture = state.height;
        StampHelper.instance.previewTexture = state.offsetY;
        activity.stampBufferA = state.targetTexture;
        activity.stampBufferB = state.resultTexture;
        // Redo replaces a null buffer with a new FrameBuffer, so both stamp buffers are non-null
        // afterwards.
        if (activity.stampBufferA == null)
            activity.stampBufferA = new FrameBuffer();
        if (activity.stampBufferB == null)
            activity.stampBufferB = new FrameBuffer();
        activity.surfaceView.requestRender(activity.surfaceTexture);
    }
}
