/*
 * Static helpers with no state of their own: six StringBuilder factories that differ only in name,
 * three string joins, the formula (a - b) * c + d under three names, a byte buffer sized for
 * pixels, and a layout inflation.
 */
package app.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

/**
 * Small outlined helpers shared by many classes: string builders, (a - b) * c + d, a pixel buffer
 * and a layout inflation.
 */
public final class TextBuilder {

    /**
     * The private constructor keeps the class from being instantiated; it only holds static
     * methods.
     */
    private TextBuilder() {
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder of(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder start(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder create(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder createBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder joinBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /**
     * The passed builder is changed too, since a and b are appended to it before the string is
     * taken.
     */
    public static String join(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String join(String s, String a, String b) {
        return s + a + b;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** (a - b) * c + d */
    public static float mulAdd(float a, float b, float c, float d) {
        // Example: mulAdd(5, 1, 2, 3) gives (5 - 1) * 2 + 3 = 11.
        return (a - b) * c + d;
    }

    public static float computeValue(float a, float b, float c, float d) {
        return mulAdd(a, b, c, d);
    }

    public static float blend(float a, float b, float c, float d) {
        return mulAdd(a, b, c, d);
    }

    /** A buffer of width * height * bytesPerPixel bytes, positioned at position. */
    public static ByteBuffer allocateBuffer(int width, int height, int bytesPerPixel, int position) {
        // The size is an int product; a 4 by 2 image at 4 bytes per pixel gives 32 bytes, all
        // zero.
        ByteBuffer buffer = ByteBuffer.allocate(width * height * bytesPerPixel);
        // ByteBuffer.position throws IllegalArgumentException when position is negative or beyond
        // the capacity.
        buffer.position(position);
        return buffer;
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        // parent only supplies the context; root and attach decide whether the view is added to a
        // group.
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }
}
