/*
 * Applies a stamp eraser history step on the GL thread. Redo restores the step's originX as the
 * helper's result texture and its sourceTexture as the activity's frame buffer. Undo uses originY
 * and targetTexture instead. Both then request a render.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class StampEraserUndoRedoListener implements StampEraserHelper.HistoryHandler {
    final StampEraserActivity activity;

    StampEraserUndoRedoListener(StampEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void redo(LayerStep step) {
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = step.originX;
            activity.frameBuffer = step.sourceTexture;
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }

    @Override
    public void undo(LayerStep step) {
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = step.originY;
            // This log runs on the GL thread, inside the queued job.
            Log.e("StampEraserActivity", "onUndo: " + step.originY);
            activity.frameBuffer = step.targetTexture;
            // An undo step may have no target buffer; an empty FrameBuffer is created so
            // frameBuffer is not left null.
            if (activity.frameBuffer == null) {
                activity.frameBuffer = new FrameBuffer();
            }
            activity.surfaceView.requestRender(activity.surfaceTexture);
        });
    }
}
