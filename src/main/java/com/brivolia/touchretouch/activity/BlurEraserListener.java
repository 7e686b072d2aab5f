/*
 * Applies EraserHelper undo and redo steps to a BlurEraserActivity by swapping its frame buffer
 * and redrawing. Redo takes the step's source texture and originX, and undo takes its target
 * texture and originY.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class BlurEraserListener implements EraserHelper.OnUndoRedoListener {
    final BlurEraserActivity activity;

    BlurEraserListener(BlurEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRedo(LayerStep step) {
        // The field writes and the render run together as one queued task on the GL thread, not on
        // the caller's thread.
        activity.surfaceView.runOnGLThread(() -> {
            EraserHelper.instance.prevTextureId = step.originX;
            activity.frameBuffer = step.sourceTexture;
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }

    @Override
    public void onUndo(LayerStep layerRecord) {
        Log.e("EraserActivity", "onUndo: " + layerRecord.originY + "," + layerRecord.originX);
        activity.surfaceView.runOnGLThread(() -> {
            EraserHelper.instance.prevTextureId = layerRecord.originY;
            activity.frameBuffer = layerRecord.targetTexture;
            // An undo step may carry no target texture, so an empty FrameBuffer is used and render
            // never gets null.
            if (activity.frameBuffer == null) {
                activity.frameBuffer = new FrameBuffer();
            }
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }
}
