/*
 * Applies StampEraserHelper history steps to StampActivity on the GL thread. Undo restores
 * resultTexture from originY and the erase buffer from targetTexture, creating an empty
 * FrameBuffer when the step has none. Redo takes originX and sourceTexture. Each step ends by
 * requesting a render of the activity's surface.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class StampRedoListener implements StampEraserHelper.HistoryHandler {
    final StampActivity activity;

    StampRedoListener(StampActivity activity) { this.activity = activity; }

    @Override
    public void undo(final LayerStep step) {
        // This log runs on the calling thread, before the GL task is queued.
        Log.e("StampActivity", "onUndo: "+step.originY+","+step.originX);
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = step.originY;
            activity.eraseBuffer = step.targetTexture;
            if (activity.eraseBuffer == null) {
                activity.eraseBuffer = new FrameBuffer();
            }
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }

    @Override
    public void redo(final LayerStep step) {
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = step.originX;
            activity.eraseBuffer = step.sourceTexture;
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }
}
