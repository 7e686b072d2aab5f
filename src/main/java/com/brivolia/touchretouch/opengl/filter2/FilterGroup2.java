/*
 * Chains child filters so that each enabled one draws the previous result into a framebuffer of
 * its own, with the first reading the caller's texture. The group runs setup for its children:
 * createProgram and onOutputSizeChanged pass straight through, and onDestroy destroys the children
 * and releases every framebuffer.
 */
package com.brivolia.touchretouch.opengl.filter2;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another, each into its own framebuffer at the group's output size,
 * and hands back the last framebuffer's texture.
 */
public class FilterGroup2 extends BaseFilter {

    private final List<BaseFilter> filters;
    /**
     * Holds one framebuffer per filter position and grows lazily in onDraw. A disabled filter's
     * slot stays unused rather than shifting later filters into it.
     */
    private final List<FrameBuffer> frameBuffers = new ArrayList<>();

    public FilterGroup2(List<BaseFilter> filters) {
        super(null, null);
        // The given list is kept, not copied, so addFilter and getFilters act on the caller's list
        // too.
        this.filters = filters == null ? new ArrayList<>() : filters;
    }

    public void addFilter(BaseFilter filter) {
        filters.add(filter);
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    @Override
    public void createProgram() {
        for (BaseFilter filter : filters) {
            filter.createProgram();
            filter.onInitialized();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * @return the texture holding the output of the last enabled filter
     */
    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // If every filter is disabled or the list is empty, the loop never runs and textureId is
        // returned as is.
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            BaseFilter filter = filters.get(i);
            if (filter.disabled) {
                continue;
            }
            while (frameBuffers.size() <= i) {
                frameBuffers.add(new FrameBuffer());
            }
            FrameBuffer frameBuffer = frameBuffers.get(i);
            frameBuffer.bind(getOutputWidth(), getOutputHeight());
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.onDraw(input, cubeBuffer, textureBuffer);
            frameBuffer.unbind();
            input = frameBuffer.getTextureId();
        }
        return input;
    }

    @Override
    public void onDestroy() {
        for (BaseFilter filter : filters) {
            filter.destroy();
        }
        for (FrameBuffer frameBuffer : frameBuffers) {
            frameBuffer.release();
        }
        // Cleared so that a later onDraw creates new framebuffers instead of binding released
        // ones.
        frameBuffers.clear();
    }
}
