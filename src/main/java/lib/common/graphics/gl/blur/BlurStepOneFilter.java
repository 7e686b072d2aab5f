/*
 * Builds the fragment shader for the first of two blur passes: a nine-tap Gaussian along the
 * direction uAngle gives in degrees, with the taps spread so the outermost ones lie uIndensity
 * pixels from the centre. BlurStepTwoFilter reuses the blur() source and its uniforms to run the
 * same kernel at right angles, so both passes depend on these uniform names.
 */
package lib.common.graphics.gl.blur;

import lib.common.graphics.gl.base.BaseFilter;

/**
 * Pass B: 9-tap Gaussian along the direction uAngle (degrees), over uIndensity pixels either side.
 */
public class BlurStepOneFilter extends BaseFilter {

    /**
     * blur(dir) samples inputImageTexture along dir (in texture units per pixel).
     */
    static final String BLUR_FUNCTION = "" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 uSize;\n" +
            "uniform float uIndensity;\n" +
            "uniform float uAngle;\n" +
            "vec3 blur(vec2 dir) {\n" +
            "    vec2 stepSize = dir / uSize * (uIndensity / 4.0);\n" +
            "    vec3 sum = texture2D(inputImageTexture, textureCoordinate).rgb * 0.18;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - stepSize).rgb * 0.15;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + stepSize).rgb * 0.15;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 2.0 * stepSize).rgb * 0.12;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * stepSize).rgb * 0.12;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 3.0 * stepSize).rgb * 0.09;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 3.0 * stepSize).rgb * 0.09;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 4.0 * stepSize).rgb * 0.05;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 4.0 * stepSize).rgb * 0.05;\n" +
            "    return sum;\n" +
            "}\n";

    /**
     * The nine weights sum to 1.0, that is 0.18 + 2 × (0.15 + 0.12 + 0.09 + 0.05), so flat areas
     * keep their brightness. With uSize (1000, 500), uIndensity 8 and uAngle 0, stepSize is
     * (0.002, 0) and the taps fall 2, 4, 6 and 8 pixels to either side.
     */
    public BlurStepOneFilter() {
        // cos and sin of the angle give a unit direction: 0 degrees blurs along x and 90 along y.
        // Alpha is written as 1.0 here because pass C takes the weight from pass A instead.
        super("precision highp float;\n" +
                BLUR_FUNCTION +
                "void main() {\n" +
                "    float a = radians(uAngle);\n" +
                "    gl_FragColor = vec4(blur(vec2(cos(a), sin(a))), 1.0);\n" +
                "}\n");
    }
}
