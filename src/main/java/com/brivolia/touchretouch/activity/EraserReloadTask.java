/*
 * Rebuilds DrawingEraserActivity's eraser state from the project's source bitmap. It releases the
 * StampEraserHelper, shows the source image behind the surface, draws a fresh work bitmap at the
 * image rect size, and deletes the activity's old GL texture. It then uploads new mask and result
 * textures and asks the surface to refresh. The GLES20 and texture upload calls need a current GL
 * context, so the task must run on the thread that owns one.
 */
package com.brivolia.touchretouch.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.image.ImageUtils;

import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.StampEraserHelper;

class EraserReloadTask implements Runnable {
    final DrawingEraserActivity activity;

    EraserReloadTask(DrawingEraserActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        final EditHistory project = EditHistory.instance;
        StampEraserHelper helper = StampEraserHelper.instance;
        helper.release(false);
        activity.runOnUiThread(() -> {
            activity.backImageView.setImageBitmap(project.sourceBitmap);
        });
        // The previous work bitmap is recycled before it is replaced, so each reload holds only
        // one.
        if (activity.workBitmap != null && !activity.workBitmap.isRecycled())
            activity.workBitmap.recycle();
        // The (int) casts truncate, so an image rect width of 1079.6 gives a bitmap 1079 pixels
        // wide. The src and dst rectangles below then scale the whole source to fill it.
        activity.workBitmap = Bitmap.createBitmap((int) activity.imageRect.width, (int) activity.imageRect.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(activity.workBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, project.sourceBitmap.getWidth(), project.sourceBitmap.getHeight());
        RectF dst = new RectF(0, 0, activity.imageRect.width, activity.imageRect.height);
        canvas.drawBitmap(project.sourceBitmap, src, dst, paint);
        int[] surfaceTextures = new int[]{activity.textureId};
        GLES20.glDeleteTextures(1, surfaceTextures, 0);
        activity.textureId = -1;
        if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
            // The activity's bitmap is recycled and repointed only when it is neither the
            // project's current bitmap nor its source bitmap, since those are still referenced by
            // the project; otherwise the field is left unchanged.
            if (activity.sourceBitmap != project.getCurrentBitmap() && activity.sourceBitmap != project.sourceBitmap) {
                activity.sourceBitmap.recycle();
                activity.sourceBitmap = project.sourceBitmap;
            }
        }
        // Both textures are uploaded after the helper's release above, so the helper ends up
        // holding newly created ones.
        helper.maskTexture = ImageUtils.uploadTexture(project.sourceBitmap, -1, false);
        helper.resultTexture = ImageUtils.uploadTexture(helper.maskBitmap, -1, false);
        activity.surfaceView.updateTexture(activity.surfaceTexture);
    }
}
