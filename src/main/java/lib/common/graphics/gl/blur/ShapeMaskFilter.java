package lib.common.graphics.gl.blur;

import lib.common.graphics.gl.base.BaseFilter;

/**
 * Pass A of the blur: the source picture with the blur weight in alpha. Without a shape (uScaleX
 * 0) the weight is 1 everywhere; with one, there is no blur inside the circle (uType 0) or band
 * (uType 1) around uCenter, rising to full over uSmooth; uReverse swaps the sides and uDebug tints
 * the blurred side for the preview.
 */
public class ShapeMaskFilter extends BaseFilter {

    /**
     * Shape geometry shared with ShapePreviewFilter. p is a position in 0..1 with y up, like
     * uCenter. shapeDistance is 1.0 on the shape's edge; the shape's radius is a third of the
     * shorter side times the scale, the band's half height half of that.
     */
    static final String SHAPE_FUNCTIONS = "" +
            "uniform vec2 uSize;\n" +
            "uniform vec2 uCenter;\n" +
            "uniform float uScaleX;\n" +
            "uniform float uScaleY;\n" +
            "uniform float uRotate;\n" +
            "uniform float uType;\n" +
            "uniform float uSmooth;\n" +
            "float shapeRadius() {\n" +
            "    return min(uSize.x, uSize.y) / 3.0 * max(uScaleX, 0.0001);\n" +
            "}\n" +
            "float shapeDistance(vec2 p) {\n" +
            "    vec2 d = (p - uCenter) * uSize;\n" +
            "    float a = (uRotate - 0.5) * 6.2831853;\n" +
            "    vec2 q = vec2(d.x * cos(a) + d.y * sin(a), d.y * cos(a) - d.x * sin(a));\n" +
            "    q.y *= max(uScaleX, 0.0001) / max(uScaleY, 0.0001);\n" +
            "    float dist = uType < 0.5 ? length(q) : abs(q.y) * 2.0;\n" +
            "    return dist / shapeRadius();\n" +
            "}\n";

    public ShapeMaskFilter() {
        super("precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float uDebug;\n" +
                "uniform float uReverse;\n" +
                SHAPE_FUNCTIONS +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float weight = 1.0;\n" +
                "    if (uScaleX > 0.0) {\n" +
                "        vec2 p = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n" +
                "        weight = smoothstep(1.0, 1.0 + max(uSmooth, 0.001), shapeDistance(p));\n" +
                "        if (uReverse > 0.5) {\n" +
                "            weight = 1.0 - weight;\n" +
                "        }\n" +
                "    }\n" +
                "    vec3 rgb = color.rgb;\n" +
                "    if (uDebug > 0.5) {\n" +
                "        rgb = mix(rgb, vec3(1.0), 0.3 * weight);\n" +
                "    }\n" +
                "    gl_FragColor = vec4(rgb, weight);\n" +
                "}\n");
    }
}
