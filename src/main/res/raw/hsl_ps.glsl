// Per-colour hue, saturation and lightness (HslFilter). u_Params holds one (H, S, L) triple per
// band, in the order of color_hsl.json ids 1..8 (red, orange, yellow, green, aqua, blue, purple,
// magenta); 0.5 leaves a value unchanged. H shifts the hue up to 30 degrees either way, S scales
// saturation from 0 to 2 times, L shifts lightness by up to 0.25. Each pixel takes every band by
// how close its hue is to the band's centre, and grey pixels are left alone.
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec3 u_Params[8];

vec3 rgb2hsl(vec3 c)
{
    float maxc = max(c.r, max(c.g, c.b));
    float minc = min(c.r, min(c.g, c.b));
    float l = (maxc + minc) * 0.5;
    float d = maxc - minc;
    if (d < 0.00001) {
        return vec3(0.0, 0.0, l);
    }
    float s = l > 0.5 ? d / (2.0 - maxc - minc) : d / (maxc + minc);
    float h;
    if (maxc == c.r) {
        h = (c.g - c.b) / d + (c.g < c.b ? 6.0 : 0.0);
    } else if (maxc == c.g) {
        h = (c.b - c.r) / d + 2.0;
    } else {
        h = (c.r - c.g) / d + 4.0;
    }
    return vec3(h / 6.0, s, l);
}

float hue2rgb(float p, float q, float t)
{
    t = fract(t);
    if (t < 1.0 / 6.0) return p + (q - p) * 6.0 * t;
    if (t < 0.5) return q;
    if (t < 2.0 / 3.0) return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
    return p;
}

vec3 hsl2rgb(vec3 hsl)
{
    if (hsl.y <= 0.0) {
        return vec3(hsl.z);
    }
    float q = hsl.z < 0.5 ? hsl.z * (1.0 + hsl.y) : hsl.z + hsl.y - hsl.z * hsl.y;
    float p = 2.0 * hsl.z - q;
    return vec3(hue2rgb(p, q, hsl.x + 1.0 / 3.0), hue2rgb(p, q, hsl.x), hue2rgb(p, q, hsl.x - 1.0 / 3.0));
}

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 hsl = rgb2hsl(color.rgb);
    float centres[8];
    centres[0] = 0.0;
    centres[1] = 30.0;
    centres[2] = 60.0;
    centres[3] = 120.0;
    centres[4] = 180.0;
    centres[5] = 225.0;
    centres[6] = 270.0;
    centres[7] = 315.0;
    float hue = hsl.x * 360.0;
    float hueShift = 0.0;
    float saturationScale = 0.0;
    float lightnessShift = 0.0;
    float total = 0.0;
    for (int i = 0; i < 8; i++) {
        float dist = abs(hue - centres[i]);
        dist = min(dist, 360.0 - dist);
        float weight = 1.0 - smoothstep(0.0, 45.0, dist);
        hueShift += weight * (u_Params[i].x - 0.5) * 60.0;
        saturationScale += weight * (u_Params[i].y - 0.5) * 2.0;
        lightnessShift += weight * (u_Params[i].z - 0.5) * 0.5;
        total += weight;
    }
    if (total > 0.0) {
        hueShift /= total;
        saturationScale /= total;
        lightnessShift /= total;
    }
    float amount = smoothstep(0.0, 0.1, hsl.y);
    hsl.x = fract(hsl.x + hueShift * amount / 360.0);
    hsl.y = clamp(hsl.y * (1.0 + saturationScale * amount), 0.0, 1.0);
    hsl.z = clamp(hsl.z + lightnessShift * amount * hsl.y * 4.0 * hsl.z * (1.0 - hsl.z), 0.0, 1.0);
    gl_FragColor = vec4(hsl2rgb(hsl), color.a);
}
