// One brush dab on a mask (inputImageTexture2; opaque = effect kept). currPoint is the dab centre
// in 0..1 mask coordinates, (-100, -100) for none; radius is a fraction of the width and ratio is
// width / height, so the dab stays round. Mode 0 erases, 1 restores. Full strength up to
// (0.6 + 0.4 * hardness) * radius, fading to nothing at radius; alpha scales the strength.
// With smart set, the dab only acts where the image (inputImageTexture) is opaque.
precision highp float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform vec2 currPoint;
uniform float radius;
uniform float ratio;
uniform int mode;
uniform int smart;
uniform float hardness;
uniform float alpha;

void main()
{
    vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);
    vec2 d = textureCoordinate2 - currPoint;
    d.y /= ratio;
    float inner = (0.6 + 0.4 * hardness) * radius;
    float w = alpha * (1.0 - smoothstep(inner, max(radius, inner + 0.0001), length(d)));
    if (smart == 1) {
        w *= texture2D(inputImageTexture, textureCoordinate).a;
    }
    float a = mode == 0 ? mask.a * (1.0 - w) : mask.a + (1.0 - mask.a) * w;
    gl_FragColor = vec4(mask.rgb * (a / max(mask.a, 0.0001)), a);
}
