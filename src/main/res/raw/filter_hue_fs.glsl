// Rotates the hue by hueAdjust radians in YIQ space (HueFilter).
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform mediump float hueAdjust;

const highp vec4 kRGBToYPrime = vec4(0.299, 0.587, 0.114, 0.0);
const highp vec4 kRGBToI = vec4(0.595716, -0.274453, -0.321263, 0.0);
const highp vec4 kRGBToQ = vec4(0.211456, -0.522591, 0.31135, 0.0);
const highp vec4 kYIQToR = vec4(1.0, 0.9563, 0.6210, 0.0);
const highp vec4 kYIQToG = vec4(1.0, -0.2721, -0.6474, 0.0);
const highp vec4 kYIQToB = vec4(1.0, -1.1070, 1.7046, 0.0);

void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp float y = dot(color, kRGBToYPrime);
    highp float i = dot(color, kRGBToI);
    highp float q = dot(color, kRGBToQ);
    highp float hue = atan(q, i);
    highp float chroma = sqrt(i * i + q * q);
    hue += -hueAdjust;
    q = chroma * sin(hue);
    i = chroma * cos(hue);
    highp vec4 yiq = vec4(y, i, q, 0.0);
    color.r = dot(yiq, kYIQToR);
    color.g = dot(yiq, kYIQToG);
    color.b = dot(yiq, kYIQToB);
    gl_FragColor = vec4(clamp(color.rgb, 0.0, 1.0), color.a);
}
