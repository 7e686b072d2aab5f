/*
 * Wraps one EGL window surface, made from a GLContext on a Surface, and passes makeCurrent and
 * swapBuffers on to that context. release destroys the EGL surface and can also release the
 * Surface.
 */
package com.brivolia.touchretouch.opengl.core;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface, drawn through the given GLContext.
 */
public class WindowSurface {

    private final GLContext context;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public WindowSurface(GLContext context, Surface surface, boolean releaseSurface) {
        this.context = context;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        // Throws a RuntimeException when the surface is not a Surface or SurfaceTexture, or when
        // EGL returns null.
        eglSurface = context.createWindowSurface(surface);
    }

    public void makeCurrent() {
        context.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return context.swapBuffers(eglSurface);
    }

    public Surface getSurface() {
        return surface;
    }

    public void release() {
        context.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        // When releaseSurface is false, the caller still owns the Surface and must release it.
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
