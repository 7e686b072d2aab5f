/*
 * Draws a quad that combines two textures, using a program built from two_input_vs and
 * composite_fs. The constructor compiles the program, caches its locations and increments a
 * counter shared by all instances. render binds the textures to units 0 and 1, uploads fixed
 * matrices and draws, and release decrements the counter. The program has no uniforms besides the
 * samplers and matrices, so each render depends only on its arguments and on GL's blend state.
 * Calls need a current GL context on the calling thread.
 */
package com.brivolia.touchretouch.opengl.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

/**
 * Composites two textures, each sampled with its own texture coordinates.
 */

public class MaskCompositeFilter {

    /**
     * Static, so it counts constructions across all MaskCompositeFilter objects rather than per
     * program.
     */
    private static int instanceCount = 0;

    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;

    public MaskCompositeFilter() {
        String vertexSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.two_input_vs);
        String fragmentSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.composite_fs);
        program = GlUtils.createProgram(vertexSource, fragmentSource);

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");

        instanceCount++;
        Log.e("JYIMaskCompositeFilter", "JYIMaskCompositeFilter: " + program + "/"
                + texCoordLocation + "/" + texCoord2Location + "/"
                + inputTextureLocation + "/" + inputTexture2Location + "/");
    }

    public void render(int inputTexture, int inputTexture2, FloatBuffer vertexBuffer,
                       FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2) {
        // Null buffers fall back to the GlUtils defaults; the two coordinate buffers can differ,
        // so each texture can be sampled over its own region.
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
        // Blending uses the blend function already set in GL and is switched off after the draw.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture2);
        GLES20.glUniform1i(inputTexture2Location, 1);
        // texMatrix is always GlUtils.flipMatrix here, with no per-call choice, and vertexMatrix
        // is always identity.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.flipMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.identityMatrix, 0);

        // Each buffer is rewound because glVertexAttribPointer reads from its current position; a
        // stride of 8 bytes is one two-float vertex, and the four-vertex strip needs eight floats
        // per buffer.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        texCoordBuffer2.position(0);
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer2);
        GLES20.glEnableVertexAttribArray(texCoord2Location);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);
        // Only unit 1 is unbound, because it is still the active unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Another name for render, with identical arguments.
     */
    public void draw(int inputTexture, int inputTexture2, FloatBuffer vertexBuffer,
                     FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2) {
        render(inputTexture, inputTexture2, vertexBuffer, texCoordBuffer, texCoordBuffer2);
    }

    public void release() {
        // The program is only deleted once the last instance is released.
        instanceCount--;
        if (instanceCount > 0) {
            return;
        }
        // The -1 check stops this instance from calling glDeleteProgram a second time.
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

}
