/*
 * Renders a clone-stamp pass over two textures with a program built from two_input_vs and
 * clonestamp_fs, and holds the brush parameters that the shader reads. The setters write offset,
 * points, radius, ratio, hardness and opacity straight into the program's uniforms, and GL keeps
 * those values between draws. render then binds both textures and draws a quad. Only opacity is
 * uploaded again on every render, and radius is stored so that setScale can recompute the uploaded
 * value as radius / scale. The setters and render need a current GL context on the calling thread.
 */
package com.brivolia.touchretouch.opengl.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class CloneStampFilter {

    /**
     * The unscaled radius from the last setRadius call; it starts at 0, so calling setScale before
     * any setRadius uploads 0.
     */
    private float radius;
    /**
     * Sent again on every render; it is 0 until setOpacity is called.
     */
    private float opacity;
    private String fragmentSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.clonestamp_fs);

    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int offsetLocation;
    private int pointsLocation;
    private int radiusLocation;
    private int ratioLocation;
    private int opacityLocation;
    private int hardnessLocation;
    /**
     * Divides the radius before upload; the default of 1 sends the radius as given.
     */
    private float scale = 1;

    public CloneStampFilter() {
        String vertexSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.two_input_vs);
        program = GlUtils.createProgram(vertexSource, fragmentSource);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        offsetLocation = GLES20.glGetUniformLocation(program, "offset");
        pointsLocation = GLES20.glGetUniformLocation(program, "points");
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
        hardnessLocation = GLES20.glGetUniformLocation(program, "hardness");

        Log.e("JYICloneStampFilter", program + "/"
                + texCoordLocation + "/" + texCoord2Location + "/"
                + inputTextureLocation + "/" + inputTexture2Location + "/"
                + offsetLocation + "/" + pointsLocation + "/"
                + radiusLocation + "/" + ratioLocation + "/"
                + opacityLocation + "/" + hardnessLocation);
    }

    /**
     * Null buffers fall back to the GlUtils defaults. Textures go on units 0 and 1, both matrices
     * are identity, and four triangle-strip vertices are read from buffers rewound to position 0
     * with an 8-byte (two-float) stride.
     */
    public void render(int inputTexture, int inputTexture2, FloatBuffer vertexBuffer,
                       FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2) {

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
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture2);
        GLES20.glUniform1i(inputTexture2Location, 1);
        // Opacity is uploaded from the field here, while the other brush uniforms keep whatever
        // the setters last wrote into the program.
        GLES20.glUniform1f(opacityLocation, opacity);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.identityMatrix, 0);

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
        // Blending is on only around the draw. Afterwards only unit 1, which is still active, is
        // unbound, and program 0 is made current, which is why each setter binds the program
        // itself.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Other names callers use for the setters below; endStroke(null) clears the segment.
     */
    public void setSize(float radius) {
        setRadius(radius);
    }

    public void setCloneOffset(float[] offset) {
        setOffset(offset);
    }

    public void setTouchPoints(float[] points) {
        setPoints(points);
    }

    public void endStroke(float[] points) {
        setPoints(points);
    }

    public void release() {
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * glUniform writes to the current program, so each setter binds the program first; the value
     * stays in the program until it is changed, and the program is left bound.
     */
    public void setHardness(float hardness) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(hardnessLocation, hardness);
    }

    public void setOffset(float[] offset) {
        // A null offset uploads (0, 0); a non-null array must hold at least two floats.
        if (offset == null) {
            offset = new float[]{0, 0};
        }
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(offsetLocation, 1, offset, 0);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(opacityLocation, opacity);
    }

    public void setPoints(float[] points) {
        // Null is replaced by four -10 values; a non-null array must hold at least four floats,
        // because glUniform4fv reads four starting at index 0.
        if (points == null) {
            points = new float[]{-10, -10, -10, -10};
        }
        GLES20.glUseProgram(program);
        GLES20.glUniform4fv(pointsLocation, 1, points, 0);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The uploaded radius is the stored radius divided by scale: a radius of 40 with scale 2
        // sends 20. A scale of 0 gives Infinity, or NaN when radius is also 0, under float
        // division.
        float r = radius / scale;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(radiusLocation, r);
        Log.e("JYICloneStampFilter", "setRadius: " + radius + ", " + r );
    }
    
    /**
     * Keeps the stored unscaled radius and runs setRadius again, so the uploaded value follows the
     * new scale: radius 30 with scale 1.5 sends 20.
     */
    public void setScale(float scale) {
        this.scale = scale;
        setRadius(radius);
    }

    /**
     * Ratio is only uploaded, never stored, so setScale does not recompute it.
     */
    public void setRatio(float ratio) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(ratioLocation, ratio);
        Log.e("JYICloneStampFilter", "setRatio: " + ratio);
    }
}
