/*
 * Draws a single texture across the whole viewport using a small shader pair written inline. The
 * constructor compiles the program and builds buffers for the four clip-space corners and their
 * texture coordinates. draw binds the texture to unit 0 and draws the corners as a triangle strip.
 */
package com.brivolia.touchretouch.opengl.filter;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class QuadRenderer {
   
    /**
     * Clip-space corners in strip order: bottom-left, top-left, bottom-right, top-right.
     */
    private float[] vertexCoords = {
            -1f, -1f,
            -1f, 1f,
            1f, -1f,
            1f, 1f
    };
    /**
     * Matched by index with vertexCoords: clip y of -1 gets v of 1 and clip y of 1 gets v of 0, so
     * the texture row at v = 0 is drawn at the top.
     */
    private float[] texCoords = {
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f,
    };
    private int program;
    private int textureLocation;
    private int positionLocation;
    private int texCoordLocation;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    public QuadRenderer() {
        // Positions go straight into gl_Position with z of 0 and w of 1; no matrix is applied.
        String vertex = "" +
                "precision mediump float;\n" +
                "attribute vec2 aPosition;\n"+
                "attribute vec2 texCoord;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main()\n" +
                "{\n" +
                "       gl_Position=vec4(aPosition,0,1);\n" +
                "       vTexCoord=texCoord;\n" +
                "}";
        String fragment = "" +
                "precision mediump float;\n" +
                "varying vec2 vTexCoord;\n" +
                "uniform sampler2D texture;\n" +
                "void main()\n" +
                "{\n" +
                "       gl_FragColor=texture2D(texture,vTexCoord);\n" +
                "}";
        program = GlUtils.createProgram(vertex, fragment);
        texCoordBuffer = GlUtils.createFloatBuffer(texCoords);
        vertexBuffer = GlUtils.createFloatBuffer(vertexCoords);

        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
    }

    public void draw(int texture) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);


        // A stride of 0 means the two-float pairs are tightly packed.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false,
                0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false,
                0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // Blending, the texture binding and the current program are all left as they are after the
        // draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

}
