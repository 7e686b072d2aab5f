/*
 * Draws the current EditHistory bitmap as a texture inside the letterboxed viewport, using an
 * OverlayRenderer built when the surface becomes ready. Draws run on the render thread, either
 * through refresh or directly from onSurfaceReady.
 */
package app.gl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.core.OverlayRenderer;

import com.brivolia.touchretouch.history.EditHistory;

import java.util.Arrays;

public class PictureTextureView extends GlTextureView {
    /**
     * Set true at construction and after each replaceBitmap.
     */
    public boolean dirty=true;
    public PictureTextureView(Context context) {
        super(context, null);
    }

    private OverlayRenderer renderer;

    @Override
    public void onDraw() {
        if(eglSurface==null) return;
        if (textureId == -1 || textureId == 0)
            textureId = GlUtils.loadTexture(EditHistory.instance.getCurrentBitmap());
        if (secondaryTextureId == -1 || secondaryTextureId == 0)
            secondaryTextureId = GlUtils.loadTexture(EditHistory.instance.getCurrentBitmap());
        if (eglHelper != null && eglSurface != null) {
            eglHelper.makeCurrent(eglSurface);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // Inset by the letterbox margins on each side, so a 250 px offsetY in a 1000 px tall view
        // leaves a 500 px tall viewport.
        GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2), (int) (getHeight() - offsetY * 2));

        Log.e("onDrawPicture", Arrays.toString(previewSize));
        renderer.draw(
                GlUtils.identityMatrix,
                null,
                autoFit ? textureId : secondaryTextureId
        );
        eglHelper.swapBuffers(eglSurface);
    }

    private float[] previewSize;

    @Override
    public void onSurfaceReady() {
        renderer = new OverlayRenderer();
        previewSize = new float[]{EditHistory.instance.getCurrentBitmap().getWidth(), EditHistory.instance.getCurrentBitmap().getHeight()};
        onDraw();
    }

    /**
     * Issues GL calls directly, so it needs the render thread with the context current, for
     * example through postToRender.
     */
    public void replaceBitmap(Bitmap bitmap) {
        GlUtils.deleteTexture(textureId);
        textureId=GlUtils.loadTexture(bitmap);
        onDraw();
        dirty=true;
    }
}
