/*
 * Runs the source texture through the structure difference shader and passes it the output size
 * plus a sampling step that grows with the image; StructureFilter draws it as its first pass into
 * an offscreen buffer.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

public class StructureDiffFilter extends BaseFilter {

    private int sizeLocation;
    private int stepLocation;

    public StructureDiffFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readRawShader(R.raw.filter_structure_blc_diff_fs));
    }


    @Override
    public void createProgram() {
        super.createProgram();
        // Both locations need the program that super.createProgram links, and onOutputSizeChanged
        // writes to them, so createProgram has to run first.
        sizeLocation = GLES20.glGetUniformLocation(getProgram(),
                "u_Size");
        stepLocation = GLES20.glGetUniformLocation(getProgram(),
                "bstep");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec2(sizeLocation, new float[]{
                width, height
        });

        // min holds the larger side, and the division by 500 is integer division with a floor of
        // 1: 1920x1080 gives 3.0, while 400x300 gives 0 and so 1.0.
        int min = Math.max(width, height);
        GLES20.glUniform1f(stepLocation, Math.max(min / 500, 1.0F));
    }
}
