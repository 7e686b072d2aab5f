// High-pass detail for StructureFilter: 0.5 + (colour - local mean), the mean taken over a 5x5
// grid of samples bstep pixels apart; u_Size is the output size in pixels.
precision highp float;

varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec2 u_Size;
uniform float bstep;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 texel = vec2(bstep) / u_Size;
    vec3 sum = vec3(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel).rgb;
        }
    }
    vec3 mean = sum / 25.0;
    gl_FragColor = vec4(clamp(0.5 + (color.rgb - mean), 0.0, 1.0), 1.0);
}
