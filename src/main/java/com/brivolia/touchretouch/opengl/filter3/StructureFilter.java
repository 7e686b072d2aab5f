/*
 * Applies a structure effect in two passes. StructureDiffFilter first renders the source into an
 * offscreen FrameBuffer, and that texture is cached as textureId2 and stored in the inherited
 * textureId before the main structure shader draws with its intensity uniform. The cached pass is
 * reused on every draw until clearTexture or onDestroy drops it. createProgram and
 * onOutputSizeChanged forward to the inner filter, so both passes are set up together.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.core.FrameBuffer;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import java.nio.FloatBuffer;

public class StructureFilter extends TextureInputFilter {
    private int intensityLocation;
    /**
     * A value of 0 means no cached difference pass exists, and onDraw renders one when it sees 0.
     */
    private int textureId2 = 0;

    private float intensity = 1.0f;
    private boolean dirty = true;


    private FrameBuffer frameBuffer;
    private StructureDiffFilter diffFilter;


    public StructureFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readRawShader(R.raw.filter_structure_blc_fs));
        disabled = false;

        diffFilter = new StructureDiffFilter();
        diffFilter.disabled = false;

        // This overrides the 1.0f initializer, so the first draw uploads 0 until setIntensity
        // runs.
        intensity = 0;


        frameBuffer = new FrameBuffer();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{textureId2}, 0);
        textureId2 = 0;
        diffFilter.destroy();
        if (frameBuffer != null) {
            frameBuffer.release();
        }
    }


    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer,
                      FloatBuffer textureBuffer) {

        if (textureId2 == 0) {
            // Binding the frame buffer sends the diff pass into its texture, and the viewport is
            // set to the output size so the pass fills the whole buffer.
            frameBuffer.bindFrame(getOutputWidth(), getOutputHeight());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            diffFilter.onDraw(textureId, cubeBuffer, textureBuffer);
            frameBuffer.unbindFrame();
            // Later draws skip the pass, even for a different input textureId, until clearTexture
            // resets this to 0.
            textureId2 = frameBuffer.getTextureId();
        }
        this.textureId = textureId2;

        return super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (dirty) {
            GLES20.glUniform1f(intensityLocation, intensity);
            dirty = false;
        }
    }

    @Override
    public void createProgram() {
        super.createProgram();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(),
                "intensity");

        // The inner program is built here alongside this one, so it exists before onDraw first
        // uses it.
        diffFilter.createProgram();


    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        if (diffFilter == null) {
            throw null;
        }

    }


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        diffFilter.onOutputSizeChanged(width, height);

    }

    public void clearTexture(){
        // Call this after the source changes so that the next onDraw recomputes the difference
        // pass.
        GLES20.glDeleteTextures(1, new int[]{textureId2}, 0);
        textureId2 = 0;
    }

    public void setIntensity(int value) {
        // interpolate maps value onto the range -1.5 to 1.5, and dirty makes the next draw upload
        // the result.
        this.intensity = interpolate(value,-1.5F, 1.5F);
        dirty = true;
    }



}
