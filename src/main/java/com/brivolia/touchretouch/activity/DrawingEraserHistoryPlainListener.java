/*
 * Applies drawing-eraser history steps with no logging. On the render thread, redo selects the
 * step's originX and sourceTexture, and undo selects originY and targetTexture, as the shared
 * result texture and the activity frame buffer. Each then re-renders.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class DrawingEraserHistoryPlainListener implements StampEraserHelper.HistoryHandler {

    final DrawingEraserActivity activity;
    DrawingEraserHistoryPlainListener(DrawingEraserActivity activity){
        this.activity = activity;
    }
    @Override
    public void redo(LayerStep layerStep) {
        activity.surfaceView.runOnRenderThread(() -> {
            // Redo and undo read opposite fields of the same LayerStep: originX with
            // sourceTexture, and originY with targetTexture.
            StampEraserHelper.instance.resultTexture = layerStep.originX;
            activity.frameBuffer = layerStep.sourceTexture;
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }


    @Override
    public void undo(LayerStep layerStep) {
        activity.surfaceView.runOnRenderThread(() -> {
            StampEraserHelper.instance.resultTexture = layerStep.originY;
            activity.frameBuffer = layerStep.targetTexture;
            // A null target texture is replaced with a new FrameBuffer, so the following render is
            // never handed null.
            if (activity.frameBuffer == null){
                activity.frameBuffer = new FrameBuffer();
            }
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }
}
