/*
 * Applies drawing-eraser history steps the same way as the other history handlers. Redo and undo
 * swap the shared result texture and the activity frame buffer to one side of a LayerStep on the
 * render thread, then re-render. Undo also logs both origins first.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class DrawingEraserHistoryLoggingListener implements StampEraserHelper.HistoryHandler {
    final DrawingEraserActivity activity;
    DrawingEraserHistoryLoggingListener(DrawingEraserActivity activity){
        this.activity = activity;
    }
    @Override
    public void redo(LayerStep layerStep) {
        activity.surfaceView.runOnRenderThread(() -> {
            StampEraserHelper.instance.resultTexture = layerStep.originX;
            activity.frameBuffer = layerStep.sourceTexture;
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }


    @Override
    public void undo(LayerStep layerStep) {
        // This log runs on the caller's thread before the swap is queued, and it prints both
        // originY and originX of the step.
        Log.e("DrawingEraserActivity", "onUndo: "+ layerStep.originY+ ","+layerStep.originX);
        activity.surfaceView.runOnRenderThread(() -> {
            StampEraserHelper.instance.resultTexture = layerStep.originY;
            activity.frameBuffer = layerStep.targetTexture;
            // An undo step may carry no target texture; an empty FrameBuffer is used then, so the
            // render call gets a non-null buffer.
            if (activity.frameBuffer == null){
                activity.frameBuffer = new FrameBuffer();
            }
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }
}
