/*
 * Compiles a program that samples one texture unchanged and draws a four-vertex quad through it,
 * with an MVP matrix and a texture-coordinate matrix. drawQuad holds the matrix and attribute
 * setup and takes its locations as arguments, so FilterRenderer can run it on its own program. The
 * constructor and every draw need a current GL context. After each draw the texture and program
 * are unbound, so the next pass starts with no program in use.
 */
package com.brivolia.touchretouch.opengl.core;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws one texture as a textured quad over the current viewport.
 */
public class OverlayRenderer {

    /** Also FilterRenderer's: a quad with an MVP matrix and a texture-coordinate matrix. */
    static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Not final, because release sets it to 0.
     */
    private int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int mvpMatrixLocation;
    private final int texMatrixLocation;
    private final int textureLocation;

    public OverlayRenderer() {
        // Creating the program here means construction needs a current context; the locations are
        // looked up once and reused by every draw.
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
    }

    /**
     * A null argument takes the default: the full-viewport quad, identity matrices and texture
     * coordinates equal to the vertex positions (GlUtils.defaultTexCoordBuffer).
     */
    public void draw(FloatBuffer vertexBuffer, float[] mvpMatrix, FloatBuffer texCoordBuffer,
                     float[] texMatrix, int textureId) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 0, the unit made active just above.
        GLES20.glUniform1i(textureLocation, 0);
        drawQuad(positionLocation, texCoordLocation, mvpMatrixLocation, texMatrixLocation,
                vertexBuffer, mvpMatrix, texCoordBuffer, texMatrix);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Sets the matrices and feeds the quad of the program in use, then draws it; a null argument
     * takes its GlUtils default (also used by FilterRenderer).
     */
    static void drawQuad(int positionLocation, int texCoordLocation, int mvpMatrixLocation, int texMatrixLocation,
                         FloatBuffer vertexBuffer, float[] mvpMatrix, FloatBuffer texCoordBuffer, float[] texMatrix) {
        // With both defaults, vertex (-1,-1) gets texture coordinate (0,0), so a framebuffer
        // texture keeps its row order.
        if (vertexBuffer == null) {
            vertexBuffer = GlUtils.defaultVertexBuffer;
        }
        if (texCoordBuffer == null) {
            texCoordBuffer = GlUtils.defaultTexCoordBuffer;
        }
        // A null matrix means identity.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix == null ? GlUtils.identityMatrix : mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix == null ? GlUtils.identityMatrix : texMatrix, 0);
        // glVertexAttribPointer reads from the buffer's current position, so it is reset first;
        // the stride of 8 is two 4-byte floats per vertex.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays keeps them from staying on for the next program's draw.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    public void render(FloatBuffer vertexBuffer, float[] mvpMatrix, FloatBuffer texCoordBuffer,
                       float[] texMatrix, int textureId) {
        draw(vertexBuffer, mvpMatrix, texCoordBuffer, texMatrix, textureId);
    }

    /**
     * Draws a texture uploaded from a Bitmap upright over the viewport.
     */
    public void draw(float[] mvpMatrix, float[] texMatrix, int textureId) {
        // The flipped coordinates give vertex (-1,-1) the coordinate t = 1, so bitmap row 0 is
        // drawn at the top.
        draw(null, mvpMatrix, GlUtils.flippedTexCoords, texMatrix, textureId);
    }

    public void release() {
        // A program of 0 means already released, so repeat calls do nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
