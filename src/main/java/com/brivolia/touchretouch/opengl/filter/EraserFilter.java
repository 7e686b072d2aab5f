/*
 * Renders an eraser pass over two textures with a program built from two_input_vs and eraser_fs,
 * and exposes as uniforms the brush state the shader reads: current point, radius, ratio, mode,
 * smart flag, hardness and alpha. Each setter binds the program and writes its uniform, which GL
 * keeps between draws, so render only has to bind the textures, identity matrices and quad buffers
 * before drawing. Radius is stored unscaled and uploaded as radius / scale, recomputed whenever
 * setRadius or setScale runs. A static counter of constructed instances decides when release
 * deletes the program.
 */
package com.brivolia.touchretouch.opengl.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class EraserFilter {

    /**
     * Shared by every EraserFilter: it goes up once per constructor call and down once per release
     * call.
     */
    private static int instanceCount = 0;
    /**
     * The unscaled radius from the last setRadius call; it is 0 until then, so setScale on its own
     * uploads 0.
     */
    public float radius;
    public int mode;
    /**
     * Replaced with a new two-element array on each setCurrPoint; it is null until the first call.
     */
    public float[] currPoint;
    private int program = -1;
    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int radiusLocation;
    private int ratioLocation;
    private int modeLocation;
    private int hardnessLocation;
    private int alphaLocation;
    private int currPointLocation;

    /**
     * Divides the radius before upload, starting at 1.
     */
    private float scale = 1;

    private int smartLocation;

    public EraserFilter() {
        String vertexSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.two_input_vs);
        String fragmentSource = GlUtils.readRawResource(com.brivolia.touchretouch.R.raw.eraser_fs);
        program = GlUtils.createProgram(vertexSource, fragmentSource);

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        currPointLocation = GLES20.glGetUniformLocation(program, "currPoint");
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
        modeLocation = GLES20.glGetUniformLocation(program, "mode");
        smartLocation = GLES20.glGetUniformLocation(program, "smart");
        hardnessLocation = GLES20.glGetUniformLocation(program, "hardness");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");

        instanceCount++;

        Log.e("JYIEraserFilter", "JYIEraserFilter: " + program + "/"
                + texCoordLocation + "/" + inputTextureLocation + "/"
                + inputTexture2Location + "/");
    }

    /**
     * Null buffers fall back to the GlUtils defaults. Unit 0 gets inputTexture and unit 1 gets
     * inputTexture2, both matrices are identity, and four triangle-strip vertices are read from
     * buffers rewound to position 0 with an 8-byte (two-float) stride.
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
        // Blending is on only for the draw and uses whatever blend function is already set.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);
        // Unit 1 is the active unit here, so only inputTexture2 is unbound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Other names callers use for render and the setters below.
     */
    public void draw(int inputTexture, int inputTexture2, FloatBuffer vertexBuffer,
                     FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2) {
        render(inputTexture, inputTexture2, vertexBuffer, texCoordBuffer, texCoordBuffer2);
    }

    public void setOpacity(float opacity) {
        setAlpha(opacity);
    }

    public void setBrushSize(float radius) {
        setRadius(radius);
    }

    public void setAspectRatio(float ratio) {
        setRatio(ratio);
    }

    public void setStrength(float hardness) {
        setHardness(hardness);
    }

    /**
     * A null point throws NullPointerException in setCurrPoint when it reads point.x.
     */
    public void addPoint(PointF point) {
        setCurrPoint(point);
    }

    /**
     * endPath, finishStroke, endStroke and reset all just call resetCurrPoint.
     */
    public void endPath() {
        resetCurrPoint();
    }

    public void finishStroke() {
        resetCurrPoint();
    }

    public void endStroke() {
        resetCurrPoint();
    }

    public void reset() {
        resetCurrPoint();
    }

    /**
     * Each call lowers the shared count, even a second call on the same instance.
     */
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

    public void setAlpha(float alpha) {
        // glUniform writes to the current program, so each setter binds the program first and
        // leaves it bound.
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(alphaLocation, alpha);
    }

    public void setCurrPoint(PointF point) {
        // Copies the coordinates into a new array, so later changes to the PointF do not reach the
        // field.
        currPoint = new float[]{point.x, point.y};
        Log.i("JYIEraserFilter", "setCurrPoint: " + currPoint[0] + ", " + currPoint[1]);
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(currPointLocation, 1, currPoint, 0);
    }

    public void setHardness(float hardness) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(hardnessLocation, hardness);
    }

    /**
     * Mode is kept in the public field and also uploaded as an int uniform.
     */
    public void setMode(int mode) {
        this.mode = mode;
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(modeLocation, mode);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Example: radius 60 with scale 3 uploads 20; a scale of 0 gives Infinity, or NaN when
        // radius is 0.
        float r = radius / scale;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(radiusLocation, r);
        Log.e("JYIEraserFilter", "setRadius: radius=" + this.radius + " / scale=" + scale + " / r=" + r);
    }

    /**
     * Recomputes from the stored radius without changing it: after setRadius(60), setScale(2)
     * uploads 30.
     */
    public void setScale(float scale) {
        this.scale = scale;
        float r = radius / scale;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(radiusLocation, r);
    }

    public void setRatio(float ratio) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(ratioLocation, ratio);
    }

    /**
     * Sends (-100, -100) through setCurrPoint, so afterwards currPoint holds that pair and the
     * call is logged.
     */
    public void resetCurrPoint() {
        setCurrPoint(new PointF(-100, -100));
    }

    /**
     * Uploaded as an int and not stored.
     */
    public void setSmart(int smart) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(smartLocation, smart);
    }

}
