/*
 * Draws the image through the hsl_ps fragment shader and uploads u_Params only on the first draw
 * after setParams marks it dirty.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

/**
 * Hue/saturation/lightness filter; the parameters go to the shader as an
 * array of vec3 values.
 */
public class HslFilter extends BaseFilter {
    private boolean dirty = true;

    private int uParamsLocation;

    private float[] params;

    public HslFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readRawShader(R.raw.hsl_ps));
    }

    @Override
    protected void onDrawArraysPre() {
        if (dirty) {
            // params.length / 3 is the vec3 count, so 9 floats upload three vectors and any one or
            // two trailing floats are not sent. dirty starts true and params is read here, so
            // setParams must run before the first draw.
            GLES20.glUniform3fv(uParamsLocation, params.length / 3, params, 0);
            dirty = false;
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void createProgram() {
        super.createProgram();
        uParamsLocation = GLES20.glGetUniformLocation(getProgram(), "u_Params");
    }

    public void setParams(float[] params) {
        // The array is held by reference, so later edits to it reach the shader only after another
        // setParams call.
        this.params = params;
        dirty = true;
    }


}
