/*
 * Keeps two float uniforms, tint and temperature, and writes both to the white balance shader on
 * the first draw after a change. One int input can drive either value by calling setMode between
 * adjustments, and the locations from createProgram must exist before drawing.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

/**
 * Adjusts white balance through the temperature and tint uniforms; the mode
 * selects which of the two setAdjustValue changes.
 */
public class WhiteBalanceFilter extends BaseFilter {
    /**
     * This is read once when the class is initialized and is shared by all instances.
     */
    public static final String FRAGMENT_SHADER = GlUtils.readRawShader(
            R.raw.filter_white_balance_fs);
    private int mode = 0;
    private boolean dirty = true;
    /**
     * Assigning temperature or tint directly does not set dirty, so the shader sees the change
     * only after the next setAdjustValue.
     */
    public float temperature = 0f;
    public float tint = 0f;

    private int temperatureLocation;
    private int tintLocation;


    public WhiteBalanceFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                FRAGMENT_SHADER);
    }


    @Override
    protected void onDrawArraysPre() {
        if (dirty) {
            GLES20.glUniform1f(tintLocation, tint);
            GLES20.glUniform1f(temperatureLocation, temperature);
            dirty = false;
        }
    }

    @Override
    public void createProgram() {
        super.createProgram();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(),
                "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(),
                "tint");
    }

    @Override
    public void onInitialized() {
        temperature = temperature;
        tint = tint;
    }

    public void setAdjustValue(int value) {
        // Mode 0 writes tint and mode 1 writes temperature, each through interpolate onto -0.3 to
        // 0.3; any other mode changes neither value, although dirty is still set.
        if (this.mode == 0) {
            this.tint = interpolate(value, -0.3F,0.3F);
        }else if (this.mode == 1){
            this.temperature = interpolate(value, -0.3F, 0.3F);
        }
        dirty = true;
    }

    public void setMode(int mode){
        // Switching mode leaves both stored values and the uniforms as they are.
        this.mode = mode;
    }
}
