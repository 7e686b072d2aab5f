// White balance (WhiteBalanceFilter): temperature and tint in -0.3..0.3, 0 = unchanged. A warm
// (orange) or cool (blue) overlay follows temperature; tint moves green against magenta.
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float temperature;
uniform float tint;

const mat3 RGBtoYIQ = mat3(0.299, 0.596, 0.212, 0.587, -0.274, -0.523, 0.114, -0.322, 0.311);
const mat3 YIQtoRGB = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);
const vec3 warmFilter = vec3(0.93, 0.54, 0.0);

void main()
{
    vec4 source = texture2D(inputImageTexture, textureCoordinate);
    vec3 yiq = RGBtoYIQ * source.rgb;
    yiq.b = clamp(yiq.b + tint * 0.5226 * 0.9, -0.5226, 0.5226);
    vec3 rgb = YIQtoRGB * yiq;
    vec3 tone = temperature >= 0.0 ? warmFilter : vec3(0.0, 0.54, 0.93);
    vec3 processed = vec3(
        (rgb.r < 0.5 ? (2.0 * rgb.r * tone.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - tone.r))),
        (rgb.g < 0.5 ? (2.0 * rgb.g * tone.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - tone.g))),
        (rgb.b < 0.5 ? (2.0 * rgb.b * tone.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - tone.b))));
    gl_FragColor = vec4(clamp(mix(rgb, processed, abs(temperature)), 0.0, 1.0), source.a);
}
