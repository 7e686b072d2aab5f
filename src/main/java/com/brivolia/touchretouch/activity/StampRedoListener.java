package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class StampRedoListener implements StampEraserHelper.HistoryHandler {
    final StampActivity activity;

    StampRedoListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void undo(final LayerStep t) {
        // This is logged on the calling thread, before the GL task is queued.
        Log.e("StampActivity", "onUndo: "+t.originY+","+t.originX);
        // Texture and framebuffer fields are swapped on the GL thread, where rendering reads them.
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = t.originY;
            activity.eraseBuffer = t.targetTexture;
            // Undo falls back to a new FrameBuffer when the step has no targetTexture.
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
