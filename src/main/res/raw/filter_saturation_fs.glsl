// Mixes between the luminance and the colour by saturation (0..2, 1 = unchanged) (SaturationFilter).
precision mediump float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform lowp float saturation;

const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);
    lowp vec3 greyScaleColor = vec3(luminance);
    gl_FragColor = vec4(clamp(mix(greyScaleColor, textureColor.rgb, saturation), 0.0, 1.0), textureColor.a);
}
