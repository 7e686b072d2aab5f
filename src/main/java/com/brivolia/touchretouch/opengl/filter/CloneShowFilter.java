/*
 * Draws two textures through one shader program built from the two_input_vs and cloneshow_fs
 * resources. The constructor compiles the program and caches its attribute and uniform locations.
 * render and renderWithFlip pass default buffers into renderWithBuffers, which does the whole draw
 * and then resets the GL state it changed. The only per-call option is which matrix goes into
 * texMatrix. The constructor and every draw need a current GL context on the calling thread.
 */
package com.brivolia.touchretouch.opengl.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class CloneShowFilter {

    /**
     * Read during field initialization, which runs before the constructor body, so the source is
     * ready when createProgram is called.
     */
    private String fragmentSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.cloneshow_fs);

    /**
     * -1 marks a released program; release checks it so it does not call glDeleteProgram twice.
     */
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;

    public CloneShowFilter() {
        String vertexSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.two_input_vs);
        program = GlUtils.createProgram(vertexSource, fragmentSource);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        // Logs the program id and the locations; a -1 here means the linked program has no active
        // variable of that name.
        Log.e("JYICloneStampFilter", program + "/"
                + texCoordLocation + "/" + texCoord2Location + "/"
                + inputTextureLocation + "/" + inputTexture2Location);
    }

    /**
     * Uses the default buffers for the quad and for both coordinate sets, and always uploads the
     * flip matrix.
     */
    public void render(int inputTexture, int inputTexture2) {
        FloatBuffer vertexBuffer = GlUtils.defaultVertexBuffer;
        FloatBuffer texCoordBuffer = GlUtils.defaultTexCoordBuffer;
        FloatBuffer texCoordBuffer2 = GlUtils.defaultTexCoordBuffer;
        renderWithBuffers(inputTexture, inputTexture2, vertexBuffer, texCoordBuffer,
                texCoordBuffer2, true);
    }

    /**
     * Same as render, except the caller chooses GlUtils.flipMatrix (true) or the identity matrix
     * (false) for texMatrix.
     */
    public void renderWithFlip(int inputTexture, int inputTexture2, boolean isFlip) {
        FloatBuffer vertexBuffer = GlUtils.defaultVertexBuffer;
        FloatBuffer texCoordBuffer = GlUtils.defaultTexCoordBuffer;
        FloatBuffer texCoordBuffer2 = GlUtils.defaultTexCoordBuffer;
        renderWithBuffers(inputTexture, inputTexture2, vertexBuffer, texCoordBuffer,
                texCoordBuffer2, isFlip);
    }

    public void renderWithBuffers(int inputTexture, int inputTexture2, FloatBuffer vertexBuffer,
                                  FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2, boolean isFlip) {
        // Each null buffer falls back to a shared default, so a caller can override just one of
        // the three.
        if (vertexBuffer == null) {
            vertexBuffer = GlUtils.defaultVertexBuffer;
        }
        if (texCoordBuffer == null) {
            texCoordBuffer = GlUtils.defaultTexCoordBuffer;
        }
        if (texCoordBuffer2 == null) {
            texCoordBuffer2 = GlUtils.defaultTexCoordBuffer;
        }

        GLES20.glUseProgram(program);
        // Blending is on only for this draw and uses whatever blend function is already set; it is
        // switched off right after glDrawArrays.
        GLES20.glEnable(GLES20.GL_BLEND);

        // Unit 0 holds inputTexture and unit 1 holds inputTexture2, and each sampler uniform gets
        // the matching unit index, so swapping the arguments swaps the shader's inputs.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture2);
        GLES20.glUniform1i(inputTexture2Location, 1);

        if (isFlip) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.flipMatrix, 0);
        } else {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.identityMatrix, 0);
        }
        // The vertex matrix is always identity, so this class passes positions through unchanged.
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.identityMatrix, 0);

        // glVertexAttribPointer with a Buffer reads from the buffer's current position, so each
        // buffer is rewound first. A stride of 8 bytes is one vertex of two 4-byte floats.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        texCoordBuffer2.position(0);
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer2);
        GLES20.glEnableVertexAttribArray(texCoord2Location);

        // Four vertices drawn as a triangle strip, so every buffer must hold at least eight
        // floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);
        // Unit 1 is still the active unit here, so only inputTexture2 is unbound and unit 0 keeps
        // inputTexture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Safe to call more than once, because after the first call program is -1 and later calls
     * return early.
     */
    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }


}
