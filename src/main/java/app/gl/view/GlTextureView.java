/*
 * Wraps a TextureView with a 2D Matrix for pinch zoom and panning, and runs GL work on its own
 * looper thread, which the constructor starts when a bitmap is present. When the surface appears,
 * a setup runnable is either posted to that thread or held until its handler exists. That runnable
 * builds the EGL context and window surface, then calls onSurfaceReady. refresh pushes the matrix
 * to the view and posts onDraw to the same thread. onTouchDown must precede handleTouchMove,
 * because the move handler reads the pointer positions and midpoint it stores. Surface destruction
 * posts texture and EGL release to the render thread, and detaching then quits its looper.
 */
package app.gl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;

import app.face.warp.FaceTransform;
import app.face.warp.FaceWarpParams;
import app.face.reshape.ReshapeType;
import app.beauty.effect.AutoBeautyItem;
import app.beauty.effect.EditCategory;
import app.beauty.effect.TouchUpPart;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import com.brivolia.touchretouch.history.EditHistory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class GlTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    /**
     * Cached MSCALE_X of transform, reread after every scale change.
     */
    public float scale = 1;
    /**
     * Finger-spacing ratio of the last pinch move against the onTouchDown spacing. Spacing 100 at
     * down, then 150 and 200, gives steps of 1.5 and then 2.0/1.5≈1.33. updateBounds resets it to
     * 1.
     */
    public float zoom = 1;
    /**
     * Offset of the view center after mapping through transform, set by updateBounds.
     */
    public float translationX = 0;
    public float translationY = 0;
    /**
     * Filled from the SurfaceTexture during setup on the render thread.
     */
    public float[] transformMatrix = new float[16];

    /**
     * -1 means no texture is loaded; onSurfaceTextureDestroyed resets it to -1 after deleting.
     */
    public int textureId = -1;
    /**
     * Taken from the EditHistory bitmap at construction; left at 0 if there is none.
     */
    public int imageWidth;
    public int imageHeight;
    public int detectWidth;
    public int detectHeight;
    public boolean autoFit = true;
    /**
     * Letterbox margins computed in the constructor's posted runnable and used as the GL viewport
     * inset.
     */
    public float offsetX;
    public float offsetY;

    public EGLSurface eglSurface;
    public SurfaceTexture surfaceTexture;
    public GLContext eglHelper;

    public List<FaceTransform> faceRegions = new ArrayList<>();
    public List<FaceTransform> bodyRegions = new ArrayList<>();
    /**
     * 27 values, overwritten in place by applyParams, so each weight array it reads needs at least
     * 27 entries or System.arraycopy throws.
     */
    public float[] reshapeParams;
    public List<FaceWarpParams> warpParams;
    public float[] beautyParams;
    /**
     * View-space position of the mapped view center, set together with translationX and
     * translationY.
     */
    public float centerX;
    public float centerY;
    public int secondaryTextureId = -1;
    /**
     * Holds all pan and zoom state; refresh hands it to the TextureView via setTransform.
     */
    public Matrix transform = new Matrix();
    private float[] matrixValues = new float[9];
    /**
     * Created on the render thread in run and cleared after its loop ends; posts made while it is
     * null are dropped.
     */
    public RenderHandler handler;
    /**
     * Setup runnable kept when the surface arrives before run has created the handler.
     */
    private Runnable pendingSetup;
    /**
     * Selects which weight set applyParams reads and which enum receives it.
     */
    public EditCategory mode = EditCategory.FACE;
    public PointF touchPoint1;
    public PointF touchPoint2;
    public PointF touchMid;
    /**
     * Two pointers pinch-zoom around the stored midpoint and pan by its movement. One pointer pans
     * only when minPinch is set and scale is not within 0.01 of 1.
     */
    public void handleTouchMove(MotionEvent event,boolean isDrag,boolean minPinch) {
        if (event.getPointerCount() == 2) {

            float nx = event.getX(0);
            float ny = event.getY(0);
            float ox = event.getX(1);
            float oy = event.getY(1);
            float newSpace = (float) Math.sqrt((nx - ox) * (nx - ox) + (ny - oy) * (ny - oy));

            float oldSpace = (float) Math.sqrt((touchPoint1.x - touchPoint2.x) * (touchPoint1.x - touchPoint2.x) + (touchPoint1.y - touchPoint2.y) * (touchPoint1.y - touchPoint2.y));
            // Dividing by zoom turns the ratio since touch-down into a step since the last event.
            // With scale 2.5 and a step of 1.5, 3.75 exceeds 3, so the step becomes 1.2.
            float newZoom = newSpace / oldSpace;
            transform.getValues(matrixValues);
            scale = matrixValues[Matrix.MSCALE_X];
            newZoom /= zoom;
            // Keep the overall scale within [0.1, 3]
            if (scale * newZoom > 3f) newZoom = 3 / scale;
            else if (scale * newZoom < 0.1f) newZoom = 0.1f / scale;

            // Scaling about the previous midpoint and then translating by its shift keeps the
            // content under both fingers.
            transform.postScale(newZoom, newZoom, touchMid.x, touchMid.y);
            transform.getValues(matrixValues);
            scale = matrixValues[Matrix.MSCALE_X];
            zoom = newSpace / oldSpace;
            float x = event.getX(0);
            float y = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            // Remembered so a switch to one-finger dragging can start from the pinch midpoint.
            midPoint = new PointF((x + x2) / 2, (y + y2) / 2);
            transform.postTranslate(midPoint.x - touchMid.x, midPoint.y - touchMid.y);
            touchMid.set(midPoint.x, midPoint.y);
            refresh();
        } else if (event.getPointerCount() == 1 && minPinch && !(Math.abs(scale - 1.0) < 0.01)) {
            // When isDrag is set, the offset is the last pinch midpoint minus the finger position,
            // so the pan is measured from that midpoint instead of jumping to the finger.
            if (isDrag) {
                if (midPoint != null) {
                dragOffsetX = midPoint.x - event.getX();
                dragOffsetY = midPoint.y - event.getY();
                }
            }
            transform.postTranslate(event.getX() + dragOffsetX - touchMid.x, event.getY() + dragOffsetY - touchMid.y);
            touchMid.set(event.getX(), event.getY());
            refresh();
        }
    }

    /**
     * Example: in a 1000x800 view, a 2x zoom about the center followed by a 50 px right pan maps
     * (500,400) to (550,400), giving translationX 50. Resetting zoom makes the next pinch start
     * from ratio 1.
     */
    public void updateBounds() {
        float[] centerPoint = {getWidth() / 2f, getHeight() / 2f};
        transform.mapPoints(centerPoint);
        translationX = centerPoint[0] - getWidth() / 2f;
        translationY = centerPoint[1] - getHeight() / 2f;
        centerX = centerPoint[0];
        centerY = centerPoint[1];
        zoom = 1;
    }

    @Override
    public void run() {
    Looper.prepare();

    // Shares this lock with onSurfaceTextureAvailable, so a setup runnable is either posted there
    // or picked up here, never lost.
    synchronized (this) {
        handler = new RenderHandler(this);
        if (pendingSetup != null) handler.post(pendingSetup);
        pendingSetup = null;
    }

    Looper.loop();

    handler = null;
}
/**
 * Reads only the first FaceWarpParams entry and does nothing when the list is empty. After the
 * copy, both region lists hold the same FaceTransform objects as the source lists.
 */
public void applyParams() {
        if (warpParams.size() > 0) {
            faceRegions.clear();
            bodyRegions.clear();
            // Placeholders are added because Collections.copy throws when the destination list is
            // shorter than the source.
            while (faceRegions.size() < warpParams.get(0).getTransforms().size()) {
                FaceTransform item = new FaceTransform();
                faceRegions.add(item);
            }
            while (bodyRegions.size() < warpParams.get(0).getSecondaryTransforms().size()) {
                FaceTransform item = new FaceTransform();
                bodyRegions.add(item);
            }
            Collections.copy(faceRegions, warpParams.get(0).getTransforms());
            Collections.copy(bodyRegions, warpParams.get(0).getSecondaryTransforms());
            // beautyParams gets its own copy, while reshapeParams is overwritten in place.
            beautyParams = warpParams.get(0).weightsFor(mode).clone();
            System.arraycopy(warpParams.get(0).weightsFor(mode), 0, reshapeParams, 0, reshapeParams.length);
            if (mode == EditCategory.TOUCH_UP) {
                TouchUpPart.setValue(beautyParams);
            } else if (mode == EditCategory.FACE) {
                ReshapeType.setValue(beautyParams);
            } else if (mode == EditCategory.AUTO_BEAUTY) {
                AutoBeautyItem.setValue(beautyParams);
            }
        }
    }

    private float dragOffsetX;
    private float dragOffsetY;


    /**
     * Last two-finger midpoint; null until the first pinch move.
     */
    public PointF midPoint;

    @Override
    public float getTranslationX() {

        Log.e("getTranslationX",""+super.getTranslationX());
        Log.e("getTranslationX",transform.toString());

        float[] centerPoint = {getWidth()/2f,getHeight()/2f};
        transform.mapPoints(centerPoint);
        return centerPoint[0]-getWidth()/2f;
    }

    @Override
    public float getTranslationY() {

        Log.e("getTranslationY",""+super.getTranslationY());
        float[] centerPoint = {getWidth()/2f,getHeight()/2f};
        transform.mapPoints(centerPoint);
        return centerPoint[1]-getHeight()/2f;
    }

    public void pan(float dx, float dy) {
        Log.e("move",dx+","+dy);
        transform.postTranslate(dx,dy);
        updateBounds();
        refresh();
    }

    public abstract void onDraw();


    /**
     * Posted runnables are run by Handler's dispatch as message callbacks and never reach
     * handleMessage, which only logs the thread name for plain messages.
     */
    public static class RenderHandler extends Handler {
        public RenderHandler(GlTextureView textureView) {
            WeakReference<GlTextureView> mWeakRender = new WeakReference<>(textureView);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Log.e("handleMessage",""+Thread.currentThread().getName());
            } catch (Exception e) {
                Log.e("OPENGL-EXP", "handleMessage: " + e.getMessage());
            } catch (Error err) {
                Log.e("OPENGL-ERR", "handleMessage: " + err.getMessage());
            }
        }

    }

    /**
     * Stores the baseline that handleTouchMove measures against. Clearing the drag offsets means a
     * new gesture starts with no carried offset.
     */
    public void onTouchDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {

            float x = event.getX(0);
            float y = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            touchPoint1.set(event.getX(0), event.getY(0));
            touchPoint2.set(event.getX(1), event.getY(1));
            touchMid.set((x + x2) / 2, (y + y2) / 2);
        } else if (event.getPointerCount() == 1) {
            touchMid.set(event.getX(0), event.getY(0));
        }
        dragOffsetX = 0;
        dragOffsetY = 0;
    }


    /**
     * Clamps the total scale to [1, 3] about the view center. At scale 1.2 a factor of 0.5 would
     * give 0.6, so the factor becomes 1/1.2 and the scale lands at 1.
     */
    public void zoomBy(float scale) {
        transform.getValues(matrixValues);
        this.scale = matrixValues[Matrix.MSCALE_X];
        // Keep the overall scale within [1, 3]
        if (this.scale* scale > 3f) scale = 3 / this.scale;
        else if (this.scale * scale < 1f) scale = 1f / this.scale;
        transform.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        transform.getValues(matrixValues);
        this.scale = matrixValues[Matrix.MSCALE_X];
        updateBounds();
        refresh();
    }

    public void postToRender(Runnable runnable) {
        if (handler != null)
            handler.post(runnable);
    }

    /**
     * With no bitmap in EditHistory the constructor returns early. The parameter arrays then stay
     * null and no render thread starts, so handler stays null and posted draws are dropped.
     */
    public GlTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);

        touchPoint1 = new PointF();
        touchPoint2 = new PointF();
        touchMid = new PointF();
        if (EditHistory.instance.getCurrentBitmap() == null) return;
        imageWidth = EditHistory.instance.getCurrentBitmap().getWidth();
        imageHeight = EditHistory.instance.getCurrentBitmap().getHeight();
        detectWidth = EditHistory.instance.getCurrentBitmap().getWidth();
        detectHeight = EditHistory.instance.getCurrentBitmap().getHeight();
        Log.e("detectWidth", detectWidth + "," + detectHeight);

        // Deferred with post so the view size is read later than construction. Example: a
        // 2000x1000 image in a 1000x1000 view is wider, so offsetY = (1000 - 0.5*1000)/2 = 250 and
        // offsetX = 0.
        post(() -> {
            // Letterbox the image inside the view while keeping its aspect ratio
            if ((float) imageWidth / imageHeight > (float) getWidth() / getHeight()) {
                offsetX = 0;
                offsetY = ((float) getHeight() - ((float) imageHeight / (float) imageWidth * getWidth())) / 2;
            } else {
                offsetX = ((float) getWidth() - ((float) imageWidth / (float) imageHeight * getHeight())) / 2;
                offsetY = 0;
            }

            updateBounds();
        });
        reshapeParams = new float[27];
        for (int i = 0; i < reshapeParams.length; i++) {
            reshapeParams[i] = i == 30 ? 0f : 0.5f;
        }
        // One slot per ReshapeType constant.
        beautyParams = new float[ReshapeType.values().length];
        warpParams = new ArrayList<>();
        warpParams.add(new FaceWarpParams());

        // Runs on the UI thread after 300 ms, not on the render thread.
        postDelayed(this::applyParams, 300);
        setOpaque(false);
        // Started last; run then creates the handler that every render post depends on.
        new Thread(this).start();
    }

    /**
     * setTransform runs on the calling thread, while drawing is queued to the render thread.
     */
    public void refresh() {
        setTransform(transform);
        Runnable runnable = this::onDraw;
        if (handler != null)
            handler.post(runnable);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.e("BaseTextureView", "onSurfaceTextureAvailable" + width + "," + height);

        Runnable runnable = () -> {
            Log.e("BaseTextureView", "" + Thread.currentThread().getName());

            eglHelper = new GLContext(null, 1);
            surfaceTexture = surface;
            eglSurface = eglHelper.createWindowSurface(surface);

            surface.getTransformMatrix(transformMatrix);
            onSurfaceTextureSizeChanged(surface, width, height);
            // Making the surface current before onSurfaceReady lets that method issue GL calls
            // directly.
            eglHelper.makeCurrent(eglSurface);
            eglHelper.swapBuffers(eglSurface);
            try {
                onSurfaceReady();
            } catch (Throwable throwable) {
                Log.e("BaseTextureView", "" + throwable.getMessage());
                ((Activity) getContext()).finish();
            }
        };
        synchronized (this) {
            if (handler != null)
                handler.post(runnable);
            else
                pendingSetup = runnable;
        }
    }

    public abstract void onSurfaceReady();

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e("BaseTextureView", "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e("BaseTextureView", "onSurfaceTextureDestroyed");

        try {
            Runnable runnable1 = () -> {
                GlUtils.deleteTexture(textureId);
                GlUtils.deleteTexture(secondaryTextureId);
                secondaryTextureId = -1;
                textureId = -1;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (eglHelper != null) {
                    eglHelper.releaseSurface(eglSurface);
                    eglHelper.release();
                }
            };
            if (handler != null)
                handler.post(runnable1);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The render thread quits once the surface's release, posted while detaching, has run.
        Handler renderHandler = handler;
        if (renderHandler != null) {
            new Handler(Looper.getMainLooper()).post(() -> renderHandler.getLooper().quitSafely());
        }
    }


}
