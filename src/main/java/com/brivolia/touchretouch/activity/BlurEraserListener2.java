/*
 * Applies undo and redo steps of the eraser history to the GL surface. Each callback runs on the
 * GL thread. It puts a texture id from the step into EraserHelper's shared prevTextureId, swaps
 * the activity's frame buffer for the step's buffer and renders again. Redo takes originX and
 * sourceTexture; undo takes originY and targetTexture.
 */
package com.brivolia.touchretouch.activity;

import android.util.Log;

import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.retouch.model.layer.LayerStep;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;

class BlurEraserListener2 implements EraserHelper.OnUndoRedoListener {
    final BlurEraserActivity activity;

    BlurEraserListener2(BlurEraserActivity blurEraserActivity) {
        this.activity = blurEraserActivity;
    }

    @Override
    public void onRedo(LayerStep step) {
        // The swap and the render are queued on the GL thread, which is where the surface view
        // renders.
        this.activity.surfaceView.runOnGLThread(() -> {
            EraserHelper.instance.prevTextureId = step.originX;
            this.activity.frameBuffer = step.sourceTexture;
            this.activity.surfaceView.render(this.activity.surfaceTexture);
        });
    }

    @Override
    public void onUndo(LayerStep step) {
        this.activity.surfaceView.runOnGLThread(() -> {
            EraserHelper.instance.prevTextureId = step.originY;
            Log.e("EraserActivity", "onUndo: " + step.originY);
            this.activity.frameBuffer = step.targetTexture;
            // An undo step without a target texture falls back to a fresh FrameBuffer, so the
            // activity's frame buffer is not left null after an undo.
            if (this.activity.frameBuffer == null) {
                this.activity.frameBuffer = new FrameBuffer();
            }
            this.activity.surfaceView.render(this.activity.surfaceTexture);
        });
    }
}
