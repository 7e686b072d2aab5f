package lib.common.graphics.gl.blur;

import lib.common.graphics.gl.base.BaseFilter;

/**
 * Pass D: mixes the source (inputImageTexture) with the blurred picture (inputImageTexture3) by
 * the blur weight carried in its alpha.
 */
public class BlurBlendFilter extends BaseFilter {

    public BlurBlendFilter() {
        super("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "void main() {\n" +
                "    vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 blurred = texture2D(inputImageTexture3, textureCoordinate);\n" +
                "    gl_FragColor = vec4(mix(source.rgb, blurred.rgb, blurred.a), source.a);\n" +
                "}\n");
    }
}
