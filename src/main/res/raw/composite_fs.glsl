// The image (inputImageTexture) kept where the mask (inputImageTexture2) is opaque. Colours are
// premultiplied, so erased parts come out transparent.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 image = texture2D(inputImageTexture, textureCoordinate);
    float mask = texture2D(inputImageTexture2, textureCoordinate2).a;
    gl_FragColor = image * mask;
}
