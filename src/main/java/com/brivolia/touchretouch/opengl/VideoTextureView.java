/*
 * Renders into a TextureView from a dedicated Looper thread that the constructor starts. Each
 * public method only posts a message to RenderHandler, and calls are dropped while handler is
 * null, which is before the thread has created it and after the loop has quit. When the view's
 * SurfaceTexture appears, a Surface is wrapped around it and context creation, then surface
 * recreation, are queued in that order; size changes queue recreation and destruction queues
 * release. Frames passed to updateTexture are drawn onto the view, while requestRender draws onto
 * a second surface given to setSurface. Both kinds of drawing go through RenderCallback on the
 * render thread. GL state lives only in RenderHandler; paused and the view's Surface are shared
 * with the calling threads.
 */
package com.brivolia.touchretouch.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.brivolia.touchretouch.support.ToastUtil;
import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.WindowSurface;

import java.lang.ref.WeakReference;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener,Runnable {

    /**
     * Assigned on the render thread in run() and read from caller threads. It is null until that
     * thread has prepared its Looper and again after the loop ends.
     */
    private RenderHandler handler;

    /**
     * Wraps the view's own SurfaceTexture and is set in onSurfaceTextureAvailable. recreateSurface
     * compares it by reference with the window surface's Surface to decide whether to rebuild.
     */
    private Surface surface;

    private RenderCallback renderCallback;

    /**
     * Set by callers and cleared by the render thread after it skips one swap, so a single
     * setPaused(true) holds exactly one frame.
     */
    private volatile boolean paused = false;

    public VideoTextureView(Context context,AttributeSet attrs) {
        super(context,attrs,0);
        setOpaque(false);
        setSurfaceTextureListener(this);
        // handler becomes non-null only once this thread has run, so messages posted before then
        // are not delivered.
        new Thread(this).start();
    }

    /**
     * The second window surface shares the GLContext and is drawn only by requestRender through
     * onFrameEnd. It is not created if the context does not exist yet when the message is handled.
     */
    public void setSurface(Surface s){
        Handler handler = this.handler;
        if (handler != null){
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_CREATE_SURFACE_CONTEXT,s));
        }
    }

    /**
     * Messages already queued ahead of MSG_QUIT still run, and quitting the Looper discards any
     * that are queued after it.
     */
    public void stopRendering() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_QUIT));
        }
    }

    /**
     * Draws onto the external surface from setSurface, not onto the view itself.
     */
    public void requestRender() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_DRAW_SURFACE));
        }
    }

    /**
     * Null until the SurfaceTexture is first available.
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * Removing pending draws collapses a burst of calls into one. For example, three calls made
     * before the thread handles any of them produce one draw, using the third texture.
     */
    public void updateTexture(SurfaceTexture texture){
        Handler handler = this.handler;
        if (handler != null){
            handler.removeMessages(RenderHandler.MSG_DRAW_FRAME);
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_DRAW_FRAME,texture));
        }
    }

    /**
     * Other names callers use: requestRender(texture), render and renderFrame draw the view from
     * the texture like updateTexture; runOnGLThread and runOnRenderThread are queueEvent;
     * refresh, drawFrame and redraw draw the external surface like requestRender(); release is
     * stopRendering.
     */
    public void requestRender(SurfaceTexture texture) {
        updateTexture(texture);
    }

    public void render(SurfaceTexture texture) {
        updateTexture(texture);
    }

    public void renderFrame(SurfaceTexture texture) {
        updateTexture(texture);
    }

    public void runOnGLThread(Runnable runnable) {
        queueEvent(runnable);
    }

    public void runOnRenderThread(Runnable runnable) {
        queueEvent(runnable);
    }

    public void refresh() {
        requestRender();
    }

    public void drawFrame() {
        requestRender();
    }

    public void redraw() {
        requestRender();
    }

    public void release() {
        stopRendering();
    }

    /**
     * The runnable runs on the render thread with whichever window surface was made current last.
     * Any exception it throws is caught and logged by handleMessage.
     */
    public void queueEvent(Runnable runnable) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_RUN_EVENT, runnable));
        }
    }

    /**
     * A negative delay is replaced by 1 ms, while 0 is kept. For example, -5 becomes 1 and 0 stays
     * 0.
     */
    public void queueEventDelayed(Runnable runnable, long delay) {
        if (delay < 0) {
            delay = 1;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(RenderHandler.MSG_RUN_EVENT, runnable), delay);
        }
    }


    /**
     * Read by the render thread on each message; while it is null, drawFrame and drawSurface do
     * nothing past their early checks.
     */
    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /**
     * When set, the next drawn frame is not swapped to the screen.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("VideoTextureView", "onSurfaceTextureAvailable: " + width + "," + height);
        surface = new Surface(surfaceTexture);
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_CREATE_CONTEXT));
        }
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.sendMessage(handler2.obtainMessage(RenderHandler.MSG_RECREATE_SURFACE));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Handler handler = this.handler;
        if (handler != null) {
            // MSG_RELEASE frees only the view's window surface and Surface wrapper. The GLContext
            // and external surface survive and are reused if the texture becomes available again.
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_RELEASE));
            // Released on the render thread once MSG_RELEASE has destroyed the window surface.
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_RUN_EVENT, (Runnable) surface::release));
        }
        Log.e("VideoTextureView", "onSurfaceTextureDestroyed: ");
        // With no render thread left, the framework releases the SurfaceTexture itself.
        return handler == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e("VideoTextureView", "onSurfaceTextureSizeChanged: " + width + "," + height);
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_RECREATE_SURFACE));
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new RenderHandler(this);
        Looper.loop();
        handler = null;
    }

    /**
     * Static and holding the view only weakly, so queued messages do not keep the view alive. Its
     * fields are touched only on the render thread.
     */
    private static class RenderHandler extends Handler{

        private static final int MSG_CREATE_CONTEXT = 0;
        private static final int MSG_RELEASE = 1;
        private static final int MSG_QUIT = 2;
        private static final int MSG_RECREATE_SURFACE = 3;
        private static final int MSG_DRAW_FRAME = 4;
        private static final int MSG_CREATE_SURFACE_CONTEXT = 5;
        private static final int MSG_DRAW_SURFACE = 6;
        private static final int MSG_RUN_EVENT = 7;


        private WeakReference<VideoTextureView> viewRef;
        /**
         * Shared by both window surfaces; it is created once and released only on MSG_QUIT.
         */
        private GLContext renderer;
        /**
         * Window surface for the view's own Surface.
         */
        private WindowSurface glContext;
        /**
         * Window surface for the external Surface given to setSurface.
         */
        private WindowSurface surfaceContext;
        /**
         * First non-null texture passed to drawFrame, reused when recreateSurface calls
         * drawFrame(null).
         */
        private SurfaceTexture cachedTexture;

        public RenderHandler(VideoTextureView view){
            viewRef = new WeakReference<>(view);
        }

        /**
         * Reuses an existing context and window surface. onContextReady fires on every call that
         * reaches the end, including repeated ones, but not when building the window surface
         * fails.
         */
        private void createContext() {
            VideoTextureView view = viewRef.get();
            if (view == null) {
                ToastUtil.show("create gl context fail because surfaceView weak ref is null", Toast.LENGTH_SHORT);
                return;
            }

            if (renderer == null) {
                renderer = new GLContext(null, 1);
            }

            if (glContext == null) {
                try {
                    glContext = new WindowSurface(renderer, view.getSurface(), false);
                } catch (Exception e) {
                    Log.e("VideoTextureView", "createContext: ", e);
                    return;
                }
                // Made current so that onContextReady and later GL calls target the view's
                // surface.
                glContext.makeCurrent();
            }

            if (view.renderCallback != null) {
                view.renderCallback.onContextReady(renderer);
            }
        }

        /**
         * Any previous external surface is released first. With no renderer yet, surfaceContext
         * stays null, and a failed build also leaves it null.
         */
        private void createSurfaceContext(Surface surface){

            if (surfaceContext != null){
                surfaceContext.release();
                surfaceContext = null;
            }
            if (renderer != null){
                try {
                    surfaceContext = new WindowSurface(renderer, surface, false);
                } catch (Exception e) {
                    Log.e("VideoTextureView", "createContext: ", e);
                }
            }
        }

        /**
         * With no window surface, or no texture ever supplied, it only swaps if it can. Example:
         * drawFrame(T1) caches T1, drawFrame(null) then draws T1, and drawFrame(T2) draws T2 while
         * the cache stays T1.
         */
        private void drawFrame(SurfaceTexture surfaceTexture){
            if (glContext == null || (cachedTexture==null && surfaceTexture == null)){
                if (glContext != null){
                    glContext.swapBuffers();
                }
                return;
            }
            VideoTextureView v = viewRef.get();

            if (v == null || v.renderCallback == null) {
                return;
            }
            if (cachedTexture == null){
                cachedTexture = surfaceTexture;
            }
            if (surfaceTexture == null){
                surfaceTexture = cachedTexture;
            }

            // Made current on every frame because drawSurface may have switched the context to the
            // external surface.
            glContext.makeCurrent();
            // The viewport follows the view's size at draw time, so a resize takes effect on the
            // next frame.
            GLES20.glViewport(0, 0, v.getWidth(), v.getHeight());
            v.renderCallback.onDrawFrame(surfaceTexture);
            if (v.paused) {
                //保持当前画面状态
                v.paused = false;
                return;
            }
            glContext.swapBuffers();
        }

        /**
         * Draws onto the external surface through onFrameEnd. It does nothing without an external
         * surface or a callback.
         */
        private void drawSurface(){
            if (surfaceContext == null){
                if (surfaceContext != null){
                    surfaceContext.swapBuffers();
                }
                return;
            }

            VideoTextureView v = viewRef.get();

            if (v==null || v.renderCallback == null){
                return;
            }

            surfaceContext.makeCurrent();

            v.renderCallback.onFrameEnd();

            surfaceContext.swapBuffers();

        }

        /**
         * Always reports the size first. If the window surface still wraps the view's current
         * Surface, it swaps and redraws the cached texture; otherwise it builds a new window
         * surface on the view's Surface and draws once.
         */
        private void recreateSurface() {
            VideoTextureView v = viewRef.get();

            if (v == null) {
                ToastUtil.show("create gl context fail because surfaceView weak ref is null", Toast.LENGTH_SHORT);
                return;
            }

            if (v.renderCallback != null) {
                v.renderCallback.onSizeChanged2(v.getWidth(), v.getHeight());
            }

            if (glContext != null && glContext.getSurface() == v.getSurface()) {
                glContext.swapBuffers();
                drawFrame(null);
                drawFrame(null);
                return;
            }

            if (glContext != null) {
                glContext.release();
                glContext = null;
            }

            try {
                glContext = new WindowSurface(renderer, v.getSurface(), false);
            } catch (Exception e) {
                // On failure, both the view's Surface and any window surface are released.
                releaseContext();
                return;
            }

            drawFrame(null);

        }

        /**
         * Also releases the view's Surface wrapper, so getSurface() returns a released Surface
         * until onSurfaceTextureAvailable creates a new one. renderer is kept.
         */
        private void releaseContext() {
            VideoTextureView v = viewRef.get();
            if (v != null && v.getSurface() != null) {
                v.getSurface().release();
            }
            if (glContext != null) {
                glContext.release();
                glContext = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_CREATE_CONTEXT:
                        createContext();
                        break;
                    case MSG_CREATE_SURFACE_CONTEXT:
                        createSurfaceContext((Surface)msg.obj);
                        break;
                    case MSG_RECREATE_SURFACE:
                        recreateSurface();
                        break;
                    case MSG_DRAW_FRAME:
                        drawFrame((SurfaceTexture) msg.obj);
                        break;
                    case MSG_DRAW_SURFACE:
                        drawSurface();
                        break;
                    case MSG_RELEASE:
                        releaseContext();
                        break;
                    // Teardown order is window surfaces, then GLContext, then the Looper. run()
                    // then clears handler.
                    case MSG_QUIT:
                        releaseContext();
                        if (surfaceContext != null) {
                            surfaceContext.release();
                            surfaceContext = null;
                        }
                        if (renderer != null) {
                            renderer.release();
                            renderer = null;
                        }
                        Looper.myLooper().quit();
                        break;
                    // msg.obj must be a Runnable; queueEvent and onSurfaceTextureDestroyed post
                    // only Runnables here.
                    case MSG_RUN_EVENT:
                        ((Runnable) msg.obj).run();
                        break;
                }
            } catch (Exception e) {
                Log.e("OPENGL-EXP", "handleMessage: " + e.getMessage());
            } catch (Error e) {
                Log.e("OPENGL-ERR", "handleMessage: " + e.getMessage());
            }
        }
    }

    /**
     * Every method is called on the render thread. onDrawFrame runs with the view's surface
     * current and the viewport set; onFrameEnd runs with the external surface current.
     */
    public interface RenderCallback{

        void onContextReady(GLContext renderer);

        void onSizeChanged2(int width, int height);

        void onDrawFrame(SurfaceTexture surfaceTexture);

        void onFrameEnd();

    }
}
