package lib.common.graphics.gl.blur;

import lib.common.graphics.gl.base.BaseFilter;

/**
 * Pass C: the same blur across pass B's direction; the blur weight is taken over from pass A's
 * alpha (inputImageTexture2).
 */
public class BlurStepTwoFilter extends BaseFilter {

    public BlurStepTwoFilter() {
        super("precision highp float;\n" +
                BlurStepOneFilter.BLUR_FUNCTION +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    float a = radians(uAngle);\n" +
                "    float weight = texture2D(inputImageTexture2, textureCoordinate).a;\n" +
                "    gl_FragColor = vec4(blur(vec2(-sin(a), cos(a))), weight);\n" +
                "}\n");
    }
}
