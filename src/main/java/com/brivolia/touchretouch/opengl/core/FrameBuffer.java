package com.brivolia.touchretouch.opengl.core;

import android.opengl.GLES20;
import android.util.Log;

/**
 * An offscreen RGBA texture with its framebuffer object. Nothing is allocated until the first
 * bind; binding at another size reallocates the texture. unbind goes back to the framebuffer that
 * was bound before bind, so passes can nest. GL calls must run on the GL thread.
 */
public class FrameBuffer {

    private final int[] previousFrameBuffer = new int[1];
    private int frameBufferId = -1;
    private int textureId = -1;
    private int width;
    private int height;

    /**
     * Makes this the render target at the given size, allocating it first if needed. The caller
     * sets the viewport.
     */
    public void bind(int width, int height) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);
        if (frameBufferId == -1 || width != this.width || height != this.height) {
            release();
            allocate(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    /**
     * Binds again at the last size.
     */
    public void bind() {
        bind(width, height);
    }

    public void begin(int width, int height) {
        bind(width, height);
    }

    public void init(int width, int height) {
        bind(width, height);
    }

    public void setSize(int width, int height) {
        bind(width, height);
    }

    public void bindFrame(int width, int height) {
        bind(width, height);
    }

    /**
     * Drawing goes back to the framebuffer bound before bind (the window surface at top level).
     */
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
    }

    public void end() {
        unbind();
    }

    public void unbindFrame() {
        unbind();
    }

    public int getTextureId() {
        return textureId;
    }

    public int getTexture() {
        return textureId;
    }

    /**
     * Deletes the texture and the framebuffer; a later bind allocates them again.
     */
    public void release() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
    }

    public void destroy() {
        release();
    }

    private void allocate(int width, int height) {
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FrameBuffer", "framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
