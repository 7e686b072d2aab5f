// Vibrance (VibranceFilter). For intensity >= 0 the saturation of the blurred copy
// (inputImageTexture2), on a 0..255 scale, goes through the monotone cubic Hermite curve
// (knots xs, ys, tangents ms), so weakly saturated colours gain the most; the pixel's chroma is
// scaled by the same ratio. For intensity < 0 colours move toward grey (-1 = grey).
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float xs[7];
uniform float ys[7];
uniform float ms[7];
uniform float intensity;

const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);

float curve(float x)
{
    float y = x;
    for (int i = 0; i < 6; i++) {
        if (x >= xs[i] && x <= xs[i + 1]) {
            float h = xs[i + 1] - xs[i];
            float t = (x - xs[i]) / h;
            float t2 = t * t;
            float t3 = t2 * t;
            y = (2.0 * t3 - 3.0 * t2 + 1.0) * ys[i] + (t3 - 2.0 * t2 + t) * h * ms[i]
                + (-2.0 * t3 + 3.0 * t2) * ys[i + 1] + (t3 - t2) * h * ms[i + 1];
        }
    }
    return y;
}

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, luminanceWeighting);
    vec3 result;
    if (intensity >= 0.0) {
        vec3 blurred = texture2D(inputImageTexture2, textureCoordinate).rgb;
        float saturation = (max(blurred.r, max(blurred.g, blurred.b)) - min(blurred.r, min(blurred.g, blurred.b))) * 255.0;
        float gain = saturation < 1.0 ? 1.0 : curve(saturation) / saturation;
        result = vec3(luminance) + (color.rgb - vec3(luminance)) * gain;
    } else {
        result = mix(vec3(luminance), color.rgb, 1.0 + intensity);
    }
    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);
}
