/*
 * Applies undo and redo of stamp-eraser history steps to StampEraserActivity on the GL thread.
 * Undo takes the result texture from originY and the frame buffer from targetTexture, and creates
 * an empty FrameBuffer if the step has none. Redo takes originX and sourceTexture. Both then
 * redraw the surface.
 */
package com.brivolia.touchretouch.activity;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;

// 印章橡皮擦
class StampEraserResultListener implements StampEraserHelper.HistoryHandler {

    final StampEraserActivity activity;

    StampEraserResultListener(StampEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void undo(LayerStep step) {
        // The texture and frame buffer fields are changed only inside runOnGLThread, on the same
        // thread that renders with them.
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = step.originY;
            activity.frameBuffer = step.targetTexture;
            if (activity.frameBuffer == null) {
                activity.frameBuffer = new FrameBuffer();
            }
            activity.surfaceView.renderFrame(activity.surfaceTexture);
        });
    }

    @Override
    public void redo(LayerStep step) {
        activity.surfaceView.runOnGLThread(() -> {
            StampEraserHelper.instance.resultTexture = step.originX;
            activity.frameBuffer = step.sourceTexture;
            activity.surfaceView.renderFrame(activity.surfaceTexture);
        });
    }
}
