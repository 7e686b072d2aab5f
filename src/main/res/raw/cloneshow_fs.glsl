// The image (inputImageTexture) with the clone layer (inputImageTexture2) laid over it; colours
// are premultiplied.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 image = texture2D(inputImageTexture, textureCoordinate);
    vec4 clone = texture2D(inputImageTexture2, textureCoordinate2);
    gl_FragColor = clone + image * (1.0 - clone.a);
}
