/*
 * Blurs along one offset direction with nine taps whose weights, 0.18 + 2 × (0.15 + 0.12 + 0.09 +
 * 0.05), add up to 1, so flat areas keep their brightness. This class supplies only the shader and
 * the tap spacing; the texel offset uniforms are not set here.
 */
package com.brivolia.touchretouch.opengl.filter3;

/**
 * Separable 9-tap Gaussian blur; blurSize is the distance in pixels between taps.
 */
public class GaussianBlurFilter extends TwoPassBlurFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float texelWidthOffset;\n" +
            "uniform float texelHeightOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 stepSize = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.18;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - stepSize) * 0.15;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + stepSize) * 0.15;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 2.0 * stepSize) * 0.12;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * stepSize) * 0.12;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 3.0 * stepSize) * 0.09;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 3.0 * stepSize) * 0.09;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - 4.0 * stepSize) * 0.05;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + 4.0 * stepSize) * 0.05;\n" +
            "    gl_FragColor = sum;\n" +
            "}\n";

    /**
     * Tap spacing. The outermost taps sit four steps out, so GlowFilter's 3.0 reaches 12 pixels on
     * either side of the centre.
     */
    private final float blurSize;

    public GaussianBlurFilter(float blurSize) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.blurSize = blurSize;
    }

    /**
     * Both axes return the same value, so the horizontal and vertical passes blur equally.
     */
    @Override
    public float getBlurSizeX() {
        return blurSize;
    }

    @Override
    public float getBlurSizeY() {
        return blurSize;
    }
}
