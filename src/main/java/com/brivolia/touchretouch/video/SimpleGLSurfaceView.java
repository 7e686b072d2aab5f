/*
 * Runs GL rendering for a SurfaceView on its own looper thread. The constructor starts that thread
 * and blocks until it has built its RenderHandler, so the handler exists before any surface
 * callback posts to it. Surface callbacks and requestDraw only post message codes, and all EGL
 * context and window-surface work happens inside RenderHandler on the render thread, which calls
 * the Renderer given to setRenderer. A context must be created before frames draw. Detaching the
 * view posts a shutdown that releases the surface and context and quits the looper, which ends the
 * thread.
 */
package com.brivolia.touchretouch.video;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivolia.touchretouch.opengl.core.GLContext;
import com.brivolia.touchretouch.opengl.core.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class SimpleGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    // Message codes handled by the render thread
    private static final int MSG_CREATE_CONTEXT = 0;
    private static final int MSG_DESTROY_SURFACE = 1;
    private static final int MSG_DESTROY_CONTEXT = 2;
    private static final int MSG_CHANGE_SURFACE = 3;
    private static final int MSG_DRAW_FRAME = 4;

    /**
     * Owns the EGL context and window surface and touches them only on the render thread's looper.
     * It holds the view through a weak reference, so queued messages do not keep a detached view
     * reachable.
     */
    private static class RenderHandler extends Handler {
        private WeakReference<SimpleGLSurfaceView> viewRef;
        private WindowSurface eglSurface;
        private GLContext eglCore;
        /**
         * Set once createContext has called onContextCreated and cleared by releaseContext;
         * drawFrame does nothing while it is false.
         */
        public boolean contextReady;


        public RenderHandler(SimpleGLSurfaceView view) {
            viewRef = new WeakReference<>(view);
        }

        private void createContext() {
            SimpleGLSurfaceView view = viewRef.get();
            if (view == null) {
                return;
            }

            // The context outlives a destroyed surface, so a later surfaceCreated reuses it and
            // only wraps the new Surface.
            if (eglCore == null)
                eglCore = new GLContext(null, 1);

            // If the Surface cannot be wrapped, this returns before contextReady is set, so draws
            // stay no-ops.
            try {
                eglSurface = new WindowSurface(eglCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                return;
            }

            // Binding the context here, before onContextCreated, lets the renderer create its GL
            // objects on this thread.
            eglSurface.makeCurrent();


            Log.d("SimpleGLSurfaceView", "createContext: ");
            view.renderer.onContextCreated(eglCore);

            contextReady = true;
        }


        private void drawFrame() {
            if (!contextReady || eglSurface == null)
                return;
            SimpleGLSurfaceView view = viewRef.get();
            if (view == null || view.renderer == null)
                return;

            // A surface that can no longer be made current is released and dropped; draws then do
            // nothing until changeSurface or createContext wraps a new one.
            try {
                eglSurface.makeCurrent();
            } catch (Exception e) {
                try {
                    eglSurface.release();
                } catch (Exception ignored) {
                }
                eglSurface = null;
                return;
            }

            // The viewport is taken from the view's current size on every frame, so a resize needs
            // no separate step.
            GLES20.glViewport(0, 0, view.getWidth(), view.getHeight());

            try {
                view.renderer.onDrawFrame();
            } catch (Exception e) {
            }

            // Buffers are swapped even when onDrawFrame threw, because that exception is swallowed
            // above.
            eglSurface.swapBuffers();
        }

        private void changeSurface() {
            SimpleGLSurfaceView view = viewRef.get();

            if (view == null)
                return;

            // The same Surface object means only its size or format changed, so the existing EGL
            // surface is kept and two frames are drawn.
            if (eglSurface != null && eglSurface.getSurface() == view.getHolder().getSurface()) {
                drawFrame();
                drawFrame();
                return;
            }

            // A different Surface replaces the old EGL surface, and the old one is released before
            // the new one is created.
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            try {
                eglSurface = new WindowSurface(eglCore, view.getHolder().getSurface(), false);
            } catch (Exception e) {
                releaseSurface();
                return;
            }

            drawFrame();
        }

        private void releaseContext() {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            if (viewRef.get() != null) {
                viewRef.get().renderer.onContextReleased();
            }

            contextReady = false;
        }

        private void releaseSurface() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        /**
         * The window surface is released before the context it was created from. Quitting the
         * looper then lets run() return.
         */
        private void shutdown() {
            releaseSurface();
            releaseContext();
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            Looper.myLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_CONTEXT:
                    createContext();
                    break;
                case MSG_DESTROY_SURFACE:
                    releaseSurface();
                    break;
                case MSG_DESTROY_CONTEXT:
                    shutdown();
                    break;
                case MSG_CHANGE_SURFACE:
                    changeSurface();
                    break;
                case MSG_DRAW_FRAME:
                    drawFrame();
                    break;
            }
        }
    }

    private Renderer renderer;
    /**
     * Assigned on the render thread in run() and read on the UI thread; volatile makes that write
     * visible. It returns to null once the looper has quit.
     */
    private volatile RenderHandler renderHandler;
    /**
     * Counted down once in run(), after renderHandler is assigned. The constructor waits on it.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    public SimpleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRenderThread();
    }

    private void startRenderThread() {
        getHolder().addCallback(this);
        new Thread(this).start();
        // An interrupt during the wait does not end it early. The flag is restored afterwards, so
        // the constructor returns only once the handler exists.
        boolean interrupted = false;
        while (true) {
            try {
                handlerReady.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    public void requestDraw() {
        renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DRAW_FRAME));
    }

    /**
     * Reads a field owned by the render thread. It is null before the context is created and after
     * shutdown.
     */
    public GLContext getGLCore() {
        return renderHandler.eglCore;
    }

    @Override
    public void run() {
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        handlerReady.countDown();
        Looper.loop();
        // Runs only after shutdown quits the looper. Later callbacks see null and are dropped.
        renderHandler = null;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("999999", "surfaceCreated: ");
        renderHandler.sendMessage(renderHandler.obtainMessage(MSG_CREATE_CONTEXT));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("999999", "surfaceChanged: ");
        renderHandler.sendMessage(renderHandler.obtainMessage(MSG_CHANGE_SURFACE));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("999999", "surfaceDestroyed: ");
        // After shutdown the handler is null, so a late destroy callback is ignored.
        if (renderHandler == null)
            return;
        renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DESTROY_SURFACE));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The context and the render thread end with the view: shutdown quits the looper.
        if (renderHandler == null)
            return;
        renderHandler.sendMessage(renderHandler.obtainMessage(MSG_DESTROY_CONTEXT));
    }

    /**
     * onContextCreated and onDrawFrame run on the render thread with the context current.
     * onContextReleased runs after the context has been released.
     */
    public interface Renderer {
        void onContextCreated(GLContext eglCore);

        void onDrawFrame();

        void onContextReleased();
    }
}
