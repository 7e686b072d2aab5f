// Adds one clone-stamp stroke segment to the clone layer (inputImageTexture2). Within radius of
// the segment points (x0, y0, x1, y1; -10 for none) the picture (inputImageTexture) is copied from
// offset away (coordinates 0..1). radius is a fraction of the width, ratio is height / width;
// full strength up to (0.6 + 0.4 * hardness) * radius, scaled by opacity. Colours are
// premultiplied.
precision highp float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform vec2 offset;
uniform vec4 points;
uniform float radius;
uniform float ratio;
uniform float opacity;
uniform float hardness;

void main()
{
    vec4 layer = texture2D(inputImageTexture2, textureCoordinate2);
    vec2 scale = vec2(1.0, ratio);
    vec2 pa = (textureCoordinate2 - points.xy) * scale;
    vec2 ba = (points.zw - points.xy) * scale;
    float h = clamp(dot(pa, ba) / max(dot(ba, ba), 0.0000001), 0.0, 1.0);
    float dist = length(pa - ba * h);
    float inner = (0.6 + 0.4 * hardness) * radius;
    float w = opacity * (1.0 - smoothstep(inner, max(radius, inner + 0.0001), dist));
    vec4 source = texture2D(inputImageTexture, textureCoordinate - offset);
    gl_FragColor = source * w + layer * (1.0 - w);
}
