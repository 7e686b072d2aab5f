package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class StampUndoListener implements StampEraserHelper.HistoryHandler {
    final StampActivity activity;

    StampUndoListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void undo(final LayerStep t) {
        // Texture and framebuffer fields are swapped on the GL thread, where rendering reads them.
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = t.originY;
            Log.e("StampActivity", "onUndo: "+t.originY);
            // Undo falls back to a new FrameBuffer when the step has no targetTexture.
            activity.eraseBuffer = t.targetTexture;
            if (activity.eraseBuffer == null) {
                activity.eraseBuffer = new FrameBuffer();
            }
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }

    @Override
    public void redo(final LayerStep t) {
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = t.originX;
            // Redo takes sourceTexture as it is, with no null fallback.
            activity.eraseBuffer = t.sourceTexture;
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }
}
