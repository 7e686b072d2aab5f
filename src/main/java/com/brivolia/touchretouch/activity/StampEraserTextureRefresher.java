/*
 * Rebuilds StampEraserHelper's textures. It releases the helper with false, deletes the activity's
 * texture and sets its id to -1, then uploads EditHistory's source bitmap as maskTexture and the
 * helper's maskBitmap as resultTexture before re-rendering. It must run where a GL context is
 * current, since it calls GLES20 directly.
 */
package com.brivolia.touchretouch.activity;

import app.image.ImageUtils;

import android.opengl.GLES20;

import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.StampEraserHelper;

class StampEraserTextureRefresher implements Runnable {
    final StampEraserActivity activity;

    StampEraserTextureRefresher(StampEraserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        StampEraserHelper helper = StampEraserHelper.instance;
        EditHistory history = EditHistory.instance;
        helper.release(false);
        GLES20.glDeleteTextures(1, new int[]{this.activity.textureId}, 0);
        this.activity.textureId = -1;
        helper.maskTexture = ImageUtils.uploadTexture(history.sourceBitmap, -1, false);
        helper.resultTexture = ImageUtils.uploadTexture(helper.maskBitmap, -1, false);
        this.activity.surfaceView.render(this.activity.surfaceTexture);
    }
}
