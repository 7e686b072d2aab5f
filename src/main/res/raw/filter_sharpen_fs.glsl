// Unsharp mask over the four neighbours radius pixels away; sharpness -3..3 (0 = unchanged),
// imageWidthFactor / imageHeightFactor are the output size in pixels (SharpenFilter).
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float sharpness;
uniform float radius;
uniform float imageWidthFactor;
uniform float imageHeightFactor;

void main()
{
    vec2 widthStep = vec2(radius / imageWidthFactor, 0.0);
    vec2 heightStep = vec2(0.0, radius / imageHeightFactor);
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 left = texture2D(inputImageTexture, textureCoordinate - widthStep).rgb;
    vec3 right = texture2D(inputImageTexture, textureCoordinate + widthStep).rgb;
    vec3 top = texture2D(inputImageTexture, textureCoordinate - heightStep).rgb;
    vec3 bottom = texture2D(inputImageTexture, textureCoordinate + heightStep).rgb;
    float edgeMultiplier = sharpness;
    float centerMultiplier = 1.0 + 4.0 * edgeMultiplier;
    vec3 result = center.rgb * centerMultiplier - (left + right + top + bottom) * edgeMultiplier;
    gl_FragColor = vec4(clamp(result, 0.0, 1.0), center.a);
}
