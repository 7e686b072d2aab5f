package com.brivolia.touchretouch.support;

/**
 * A rectangle in view pixels: top-left corner plus size. The *Int getters truncate.
 */
public class DisplayRect {
    public float x;
    public float y;
    public float width;
    public float height;

    public DisplayRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int xInt() {
        return (int) x;
    }

    public int yInt() {
        return (int) y;
    }

    public int wInt() {
        return (int) width;
    }

    public int hInt() {
        return (int) height;
    }
}
