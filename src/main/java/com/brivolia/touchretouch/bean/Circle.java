package com.brivolia.touchretouch.bean;

/**
 * A circle in bitmap pixels: one cleanser dab, kept in a repair step so it can be replayed.
 */
public class Circle {
    public float x;
    public float y;
    public float radius;

    public Circle(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}
