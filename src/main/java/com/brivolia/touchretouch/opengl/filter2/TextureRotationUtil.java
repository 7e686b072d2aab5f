package com.brivolia.touchretouch.opengl.filter2;

/**
 * Texture coordinates for the quad (-1,-1), (1,-1), (-1,1), (1,1) (the GlUtils quad).
 * NORMAL without flips maps each vertex to the texture corner at the same place.
 */
public class TextureRotationUtil {

    private static final float[] NORMAL = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public static float[] getTextureCoords(ImageRotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = NORMAL.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
