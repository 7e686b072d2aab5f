/*
 * Runs one GLES 2.0 shader pass over the whole viewport: init() links a pass-through vertex shader
 * with the caller's fragment shader, setTexture assigns texture ids to units 0..2, setFloat and
 * setFloatVec upload uniforms, and draw() binds the textures, draws a four-vertex triangle strip
 * and resets GL state. init() must run on a thread with a current GL context before any uniform or
 * draw call, because they all use the linked program; release() deletes it.
 */
package lib.common.graphics.gl.base;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.core.GlUtils;
import com.brivolia.touchretouch.opengl.filter2.ImageRotation;
import com.brivolia.touchretouch.opengl.filter2.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * A full-viewport shader pass with up to three input textures, sampled as inputImageTexture,
 * inputImageTexture2 and inputImageTexture3 on units 0..2. Uniforms are set by name on the GL
 * thread after init().
 */
public class BaseFilter {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    private static final String[] SAMPLERS = {"inputImageTexture", "inputImageTexture2", "inputImageTexture3"};

    private final String fragmentShader;
    /**
     * -1 marks a unit with no texture; draw() skips binding and sampler setup for those units.
     */
    private final int[] textures = {-1, -1, -1};
    private int program;
    private FloatBuffer texCoordBuffer =
            GlUtils.createFloatBuffer(TextureRotationUtil.getTextureCoords(ImageRotation.NORMAL, false, false));

    public BaseFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
    }

    public void setTexture(int unit, int textureId) {
        textures[unit] = textureId;
    }

    public void setFloat(String name, float value) {
        GLES20.glUseProgram(program);
        // A name missing from the program gives location -1, and GL ignores the upload.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    public void setFloatVec(String name, float[] values) {
        GLES20.glUseProgram(program);
        int location = GLES20.glGetUniformLocation(program, name);
        switch (values.length) {
            case 2:
                GLES20.glUniform2fv(location, 1, values, 0);
                break;
            case 3:
                GLES20.glUniform3fv(location, 1, values, 0);
                break;
            case 4:
                GLES20.glUniform4fv(location, 1, values, 0);
                break;
            default:
                // Any other length is sent as a float array uniform of that many elements, e.g. 5
                // values fill a float[5] and 1 value fills a single float.
                GLES20.glUniform1fv(location, values.length, values, 0);
                break;
        }
    }

    /**
     * Texture coordinates for the next draws; NORMAL without flips keeps the input's row order.
     */
    public void setRotation(ImageRotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Builds a new buffer on each call; draw() uses whichever buffer is current.
        texCoordBuffer = GlUtils.createFloatBuffer(
                TextureRotationUtil.getTextureCoords(rotation, flipHorizontal, flipVertical));
    }

    /**
     * @param clear clear the target first
     * @param blend blend the (premultiplied) result over what the target holds
     */
    public void draw(boolean clear, boolean blend) {
        if (clear) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(program);
        for (int unit = 0; unit < textures.length; unit++) {
            if (textures[unit] != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[unit]), unit);
            }
        }
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // The source is taken as premultiplied alpha: result = src + dst × (1 − src alpha).
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GlUtils.defaultVertexBuffer.position(0);
        // A stride of 8 bytes is two floats per vertex, for both the positions and the texture
        // coordinates.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, GlUtils.defaultVertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
            // Blending is switched off and the function reset to plain replace, so later passes
            // are not affected.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        }
        // Every unit is unbound, whether set or not; going from 2 down to 0 leaves unit 0 active.
        for (int unit = textures.length - 1; unit >= 0; unit--) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glUseProgram(0);
    }

    public void release() {
        // The zero guard makes a second call do nothing; init() must run again before the filter
        // is drawn.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
