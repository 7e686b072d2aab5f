/*
 * Resets the blur eraser screen to the shared EditHistory bitmap: it releases the EraserHelper,
 * recycles the activity's bitmaps that differ from that bitmap, shows it on the main thread,
 * uploads textures from it and the helper's base bitmap, then renders.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.graphics.Bitmap;

import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.EraserHelper;
import com.brivolia.touchretouch.history.ThreadHelper;

class BlurEraserImageLoader implements Runnable {
    final BlurEraserActivity activity;

    BlurEraserImageLoader(BlurEraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EraserHelper eraserHelper = EraserHelper.instance;
        eraserHelper.release(false);
        final EditHistory history = EditHistory.instance;
        // Recycle the activity's bitmaps unless they are the shared source bitmap
        if (activity.sourceBitmap != history.sourceBitmap) {
            Bitmap sourceBitmap = activity.sourceBitmap;
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                activity.sourceBitmap.recycle();
            }
        }
        // The isRecycled check also covers backBitmap being the same object as sourceBitmap,
        // already recycled just above.
        if (activity.backBitmap != history.sourceBitmap) {
            Bitmap backBitmap = activity.backBitmap;
            if (backBitmap != null && !backBitmap.isRecycled()) {
                activity.backBitmap.recycle();
            }
        }
        ThreadHelper.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                activity.backImageView.setImageBitmap(history.sourceBitmap);
            }
        }, 0L);
        // With both fields now pointing at the history bitmap, a later run finds them equal to it
        // and skips recycling them.
        activity.sourceBitmap = history.sourceBitmap;
        activity.backBitmap = history.sourceBitmap;
        eraserHelper.baseTextureId = ImageUtils.uploadTexture(history.sourceBitmap, -1, false);
        eraserHelper.prevTextureId = ImageUtils.uploadTexture(eraserHelper.baseBitmap, -1, false);
        // Rendering comes last so it draws with the two textures just uploaded.
        activity.surfaceView.render(activity.surfaceTexture);
    }
}
