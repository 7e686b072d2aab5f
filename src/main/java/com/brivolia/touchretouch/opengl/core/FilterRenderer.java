/*
 * Compiles one program that reuses OverlayRenderer's vertex shader and quad drawing. For each
 * draw, it binds the source texture to unit 0 and the filter image to unit 1 and sets the
 * intensity, grain and type uniforms. release deletes the program, so a GL context must be current
 * on the calling thread for the constructor, draw and release.
 */
package com.brivolia.touchretouch.opengl.core;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Applies a filter image to a source texture. Type 0 (Filter.Type.LUT) reads the image as a
 * 512x512 colour lookup table of 8x8 tiles (64 blue slices); the other types blend it over the
 * source (OVERLAY, NORMAL, SOFTLIGHT, MULTIPLY, HARDLIGHT, COLORDODGE, SCREEN, LIGHTEN, DIVIDE).
 * The result is mixed with the source by intensity, and grain adds noise.
 */
public class FilterRenderer {

    /**
     * For type 0, blue times 63 picks one of 64 tiles of 64x64 texels in an 8x8 grid. The column
     * is the slice mod 8, the row is the slice divided by 8, and each tile spans 0.125 of the
     * texture. Red and green address a texel centre inside the tile. For example, blue 0.5 gives
     * 31.5: slice 31 is tile (7,3) and slice 32 is tile (0,4), mixed half and half.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D filterTexture;\n" +
            "uniform float intensity;\n" +
            "uniform float grain;\n" +
            "uniform int type;\n" +
            "vec3 lookup(vec3 c) {\n" +
            "    float blue = c.b * 63.0;\n" +
            "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
            "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
            "    vec2 inTile = (0.5 + c.rg * 63.0) / 512.0;\n" +
            "    vec3 a = texture2D(filterTexture, q1 * 0.125 + inTile).rgb;\n" +
            "    vec3 b = texture2D(filterTexture, q2 * 0.125 + inTile).rgb;\n" +
            "    return mix(a, b, fract(blue));\n" +
            "}\n" +
            "float overlayChannel(float base, float blend) {\n" +
            "    return base < 0.5 ? 2.0 * base * blend : 1.0 - 2.0 * (1.0 - base) * (1.0 - blend);\n" +
            "}\n" +
            "float softLightChannel(float base, float blend) {\n" +
            "    return blend < 0.5 ? base - (1.0 - 2.0 * blend) * base * (1.0 - base)\n" +
            "        : base + (2.0 * blend - 1.0) * (sqrt(base) - base);\n" +
            "}\n" +
            "vec3 blendColor(vec3 base, vec4 over) {\n" +
            "    vec3 s = over.rgb;\n" +
            "    vec3 r;\n" +
            "    if (type == 1) {\n" +
            "        r = vec3(overlayChannel(base.r, s.r), overlayChannel(base.g, s.g), overlayChannel(base.b, s.b));\n" +
            "    } else if (type == 2) {\n" +
            "        r = s;\n" +
            "    } else if (type == 3) {\n" +
            "        r = vec3(softLightChannel(base.r, s.r), softLightChannel(base.g, s.g), softLightChannel(base.b, s.b));\n" +
            "    } else if (type == 4) {\n" +
            "        r = base * s;\n" +
            "    } else if (type == 5) {\n" +
            "        r = vec3(overlayChannel(s.r, base.r), overlayChannel(s.g, base.g), overlayChannel(s.b, base.b));\n" +
            "    } else if (type == 6) {\n" +
            "        r = min(base / max(1.0 - s, 0.001), 1.0);\n" +
            "    } else if (type == 7) {\n" +
            "        r = 1.0 - (1.0 - base) * (1.0 - s);\n" +
            "    } else if (type == 8) {\n" +
            "        r = max(base, s);\n" +
            "    } else {\n" +
            "        r = min(base / max(s, 0.001), 1.0);\n" +
            "    }\n" +
            "    return mix(base, r, over.a);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 source = texture2D(inputImageTexture, vTextureCoord);\n" +
            "    vec3 filtered;\n" +
            "    if (type == 0) {\n" +
            "        filtered = lookup(clamp(source.rgb, 0.0, 1.0));\n" +
            "    } else {\n" +
            "        filtered = blendColor(source.rgb, texture2D(filterTexture, vTextureCoord));\n" +
            "    }\n" +
            "    vec3 color = mix(source.rgb, filtered, intensity);\n" +
            "    float noise = fract(sin(dot(vTextureCoord, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "    color += (noise - 0.5) * grain;\n" +
            "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), source.a);\n" +
            "}\n";

    /**
     * Set to 0 by release, so a second release skips the delete.
     */
    private int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int mvpMatrixLocation;
    private final int texMatrixLocation;
    private final int inputTextureLocation;
    private final int filterTextureLocation;
    private final int intensityLocation;
    private final int grainLocation;
    private final int typeLocation;

    public FilterRenderer() {
        // Needs a current GL context on this thread. The attribute and matrix names come from
        // OverlayRenderer's vertex shader.
        program = GlUtils.createProgram(OverlayRenderer.VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        filterTextureLocation = GLES20.glGetUniformLocation(program, "filterTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        grainLocation = GLES20.glGetUniformLocation(program, "grain");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    /**
     * Null buffers and matrices take the GlUtils defaults, as in OverlayRenderer.
     *
     * @param textureId source image
     * @param filterTextureId LUT or blend image, sampled with the same coordinates as the source
     * @param intensity 0..1 share of the filtered colour
     * @param grain noise amplitude, 0 for none
     * @param type Filter.Type ordinal
     * @param clear clear the target before drawing
     */
    public void draw(FloatBuffer vertexBuffer, float[] mvpMatrix, FloatBuffer texCoordBuffer, float[] texMatrix,
                     int textureId, int filterTextureId, float intensity, float grain, int type, boolean clear) {
        if (clear) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(program);
        // Unit 0 holds the source and unit 1 the filter image, matching the sampler values set
        // right after.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterTextureId);
        GLES20.glUniform1i(filterTextureLocation, 1);
        // Intensity 0 keeps the source and 1 gives the full filtered colour. Grain adds noise in
        // the range of minus half to plus half its value before clamping, so grain 0.1 moves each
        // channel by up to 0.05. Source alpha always passes through unchanged.
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(grainLocation, grain);
        // 1 is overlay and 5 is overlay with base and blend swapped. 6 divides by one minus the
        // blend, and any value not listed divides by the blend, both with a 0.001 floor. Each
        // blend result is mixed back with the source by the filter image's alpha.
        GLES20.glUniform1i(typeLocation, type);
        OverlayRenderer.drawQuad(positionLocation, texCoordLocation, mvpMatrixLocation, texMatrixLocation,
                vertexBuffer, mvpMatrix, texCoordBuffer, texMatrix);
        // Unit 1 is still active, so only the filter texture is unbound. Unit 0 is then made
        // active again, with the source left bound to it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Guarded so that repeated calls delete the program only once.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
