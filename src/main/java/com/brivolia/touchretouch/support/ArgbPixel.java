package com.brivolia.touchretouch.support;

/**
 * The four 0..255 channels of one ARGB pixel.
 */
public class ArgbPixel {
    public int red;
    public int green;
    public int blue;
    public int alpha;

    public ArgbPixel(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
