package lib.common.graphics.gl.blur;

import lib.common.graphics.gl.base.BaseFilter;

/**
 * Draws the blurred picture with the shape's edge and the outer edge of its transition as white
 * lines, for the preview while the shape is moved. Its input is already in screen row order, so
 * the vertical flip the caller sets is undone when sampling.
 */
public class ShapePreviewFilter extends BaseFilter {

    public ShapePreviewFilter() {
        super("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                ShapeMaskFilter.SHAPE_FUNCTIONS +
                "void main() {\n" +
                "    vec2 p = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n" +
                "    vec4 color = texture2D(inputImageTexture, p);\n" +
                "    float edge = shapeDistance(p) * shapeRadius();\n" +
                "    float r = shapeRadius();\n" +
                "    float inner = 1.0 - smoothstep(1.0, 2.0, abs(edge - r));\n" +
                "    float outer = 1.0 - smoothstep(1.0, 2.0, abs(edge - r * (1.0 + uSmooth)));\n" +
                "    float line = uScaleX > 0.0 ? max(inner, outer * 0.6) : 0.0;\n" +
                "    gl_FragColor = vec4(mix(color.rgb, vec3(1.0), line), color.a);\n" +
                "}\n");
    }
}
