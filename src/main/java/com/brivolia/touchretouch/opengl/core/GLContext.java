/*
 * Sets up an EGL14 display, picks one RGBA8888 OpenGL ES 2 config (made usable by a video encoder
 * when FLAG_RECORDABLE is set) and creates a context from it, sharing textures with another
 * context if one is given. Window surfaces are created against the same config, so each one can be
 * made current with this context. The usual order is construct, createWindowSurface, makeCurrent,
 * draw, swapBuffers, releaseSurface, then release. Setup failures are only logged; only an invalid
 * surface throws.
 */
package com.brivolia.touchretouch.opengl.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * EGL14 display and OpenGL ES 2 context, made current on window surfaces created from it. All
 * calls must come from the thread that created it.
 */
public class GLContext {

    private static final String TAG = "GLContext";

    /**
     * The config must be usable by a video encoder surface as well.
     */
    public static final int FLAG_RECORDABLE = 1;

    /**
     * EGL_RECORDABLE_ANDROID, not exposed by EGLExt on older API levels.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * release checks for EGL_NO_DISPLAY to know whether there is still anything to tear down.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;

    /**
     * @param sharedContext context whose textures this one shares, or null
     * @param flags         FLAG_RECORDABLE or 0
     */
    public GLContext(EGLContext sharedContext, int flags) {
        // EGL reads EGL_NO_CONTEXT as "share with nothing".
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Major version goes to version[0] and minor to version[1]; a failure is logged and
        // construction goes on.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "unable to initialize EGL14");
        }
        // The "EGL_NONE, 0" pair before the final terminator is a spare slot; left as is, the list
        // ends at the first EGL_NONE.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        // The array has 13 entries, so indexes 10 and 11 become EGL_RECORDABLE_ANDROID, 1, and the
        // list still ends with EGL_NONE.
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribs[attribs.length - 3] = EGL_RECORDABLE_ANDROID;
            attribs[attribs.length - 2] = 1;
        }
        // Only one config is asked for, and the first match is taken.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.e(TAG, "unable to find an RGBA8888 ES2 EGLConfig");
        }
        eglConfig = configs[0];
        // Asks for an ES 2 context, matching EGL_OPENGL_ES2_BIT in the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs, 0);
        checkEglError("eglCreateContext");
    }

    /**
     * @param surface a Surface or SurfaceTexture
     */
    public EGLSurface createWindowSurface(Object surface) {
        // EGL window surfaces take only a Surface or a SurfaceTexture, so anything else is
        // rejected before the EGL call.
        if (!(surface instanceof Surface) && !(surface instanceof android.graphics.SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        // The same surface is used for both drawing and reading.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
    }

    /**
     * Destroys the context and terminates the display. Safe to call more than once.
     */
    public void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds before destroying so the context is not still current; terminating the
            // display last frees what is left on it.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        // With the fields reset, a second call skips every EGL call.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglConfig = null;
    }

    private static void checkEglError(String msg) {
        // eglGetError returns the last error and clears it.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Log.e(TAG, msg + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
