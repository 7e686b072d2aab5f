// Maps each channel through the tone curve ShadowHighlightFilter builds from uShadows and
// uHighlights (0..1, 0.5 = neutral) and uploads as a one-row texture on unit 1, value in red.
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float uShadows;
uniform float uHighlights;

float curve(float c)
{
    return texture2D(inputImageTexture2, vec2(clamp(c, 0.0, 1.0), 0.5)).r;
}

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(curve(color.r), curve(color.g), curve(color.b), color.a);
}
