package com.brivolia.touchretouch.opengl.filter2;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One shader pass over an input texture. The vertex shader takes the attributes position and
 * inputTextureCoordinate, the fragment shader samples inputImageTexture. createProgram must run on
 * the GL thread before the first onDraw.
 */
public class BaseFilter {

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}";

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    private int outputWidth;
    private int outputHeight;
    private boolean initialized;

    /**
     * A disabled filter is left out by the groups and chains that run it.
     */
    public boolean disabled;

    public BaseFilter(String vertexShader, String fragmentShader) {
        this(vertexShader, fragmentShader, true);
    }

    public BaseFilter(String vertexShader, String fragmentShader, boolean disabled) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.disabled = disabled;
    }

    /**
     * Compiles and links the program and looks up the common locations. Subclasses call this
     * first, then look up their own uniforms.
     */
    public void createProgram() {
        program = GlUtils.createProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
    }

    public void onInitialized() {
    }

    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    /**
     * Leaves this program current, so a subclass can set its size uniforms right after.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glUseProgram(program);
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getProgram() {
        return program;
    }

    /**
     * Draws the input texture through this program into the bound framebuffer.
     *
     * @return 1 when drawn, -1 before createProgram
     */
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        if (!initialized) {
            return -1;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformTexture, 0);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * Runs with the program current and the input bound, just before the draw call.
     */
    protected void onDrawArraysPre() {
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Maps a 0..100 slider value onto start..end.
     */
    protected float interpolate(int progress, float start, float end) {
        return start + (end - start) * progress / 100f;
    }

    protected void setFloatVec2(final int location, final float[] values) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(values)));
    }
}
