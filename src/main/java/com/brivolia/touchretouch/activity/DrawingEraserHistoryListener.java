/*
 * Applies one drawing-eraser history step on the render thread. Redo points the shared result
 * texture and the activity's frame buffer at the step's originX and sourceTexture, and undo points
 * them at originY and targetTexture. Each then re-renders the surface texture.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.StampEraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class DrawingEraserHistoryListener implements StampEraserHelper.HistoryHandler {
    final DrawingEraserActivity activity;
    DrawingEraserHistoryListener(DrawingEraserActivity activity){
        this.activity = activity;
    }
    @Override
    public void redo(LayerStep layerStep) {
        // The texture swap and the render are queued as one task, so the render sees both new
        // values together.
        activity.surfaceView.runOnRenderThread(() -> {
            StampEraserHelper.instance.resultTexture = layerStep.originX;
            activity.frameBuffer = layerStep.sourceTexture;
            activity.surfaceView.render(activity.surfaceTexture);
        });

    }

    @Override
    public void undo(LayerStep layerStep) {
        //其实就是将resultTexture重新指向到原来的状态之值
        activity.surfaceView.runOnRenderThread(() -> {
            //特意指定结果图层
            StampEraserHelper.instance.resultTexture = layerStep.originY;
            // Logs originY only, from inside the render-thread task.
            Log.e("DrawingEraserActivity", "onUndo: " + layerStep.originY);
            activity.frameBuffer = layerStep.targetTexture;
            // A step without a target texture gets a fresh, empty FrameBuffer, so render never
            // receives a null frame buffer.
            if (activity.frameBuffer == null){
                activity.frameBuffer = new FrameBuffer();
            }
            activity.surfaceView.render(activity.surfaceTexture);
        });
    }
}
