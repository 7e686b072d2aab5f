package com.brivolia.touchretouch.opengl.filter;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

/**
 * Draws the zone of a screen-sized texture given by CursorRect.cornerCoords over the whole
 * magnifier viewport. The textures hold screen images (row 0 at the bottom) and the corners are
 * normalised with y up (callers set the cursor position as height - y), in the order
 * bottom-left, top-left, bottom-right, top-right, so they are the texture coordinates as given.
 */
public class MagnifierFilter {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * The magnifier quad in the corners' order.
     */
    private final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(new float[]{
            -1f, -1f,
            -1f, 1f,
            1f, -1f,
            1f, 1f
    });
    private final FloatBuffer texCoordBuffer = GlUtils.createFloatBuffer(new float[8]);
    private int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;

    public MagnifierFilter() {
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
    }

    /**
     * @param size    the zone's size in pixels; the corners already place and size it
     * @param corners CursorRect.cornerCoords
     */
    public void draw(float[] size, float[] corners, int textureId) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawZone(corners, textureId);
    }

    /**
     * Draws the background zone first, then blends the texture's zone over it.
     */
    public void drawWithBackground(float[] size, float[] corners, int textureId, float[] backgroundCorners,
                                   int backgroundTextureId) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawZone(backgroundCorners, backgroundTextureId);
        // Textures hold premultiplied colour.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawZone(corners, textureId);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
    }

    private void drawZone(float[] corners, int textureId) {
        texCoordBuffer.position(0);
        texCoordBuffer.put(corners, 0, 8);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
