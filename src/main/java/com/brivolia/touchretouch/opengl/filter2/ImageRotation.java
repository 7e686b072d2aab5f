package com.brivolia.touchretouch.opengl.filter2;

/**
 * Rotation of an image on its quad.
 */
public enum ImageRotation {
    NORMAL
}
