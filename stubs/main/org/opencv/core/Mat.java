// Stand-in for OpenCV's Mat: a Java ARGB buffer found through a fake native address.
package org.opencv.core;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Mat {
    private static final AtomicLong nextAddress = new AtomicLong(1);
    private static final Map<Long, WeakReference<Mat>> registry = new ConcurrentHashMap<>();

    /** The "native address" handed to code that writes into this Mat. */
    public final long nativeObj;
    private int rows;
    private int cols;
    private int[] pixels = new int[0];

    public Mat() {
        // Entries of Mats that are gone are dropped as new ones come.
        for (Iterator<WeakReference<Mat>> it = registry.values().iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        nativeObj = nextAddress.getAndIncrement();
        registry.put(nativeObj, new WeakReference<>(this));
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    /**
     * The Mat at the given address, or null when there is none.
     */
    public static Mat fromAddress(long address) {
        WeakReference<Mat> ref = registry.get(address);
        return ref == null ? null : ref.get();
    }

    /**
     * Replaces the content with cols × rows ARGB pixels, row by row.
     */
    public synchronized void setPixels(int[] argb, int cols, int rows) {
        if (argb.length < cols * rows) {
            throw new IllegalArgumentException("need " + cols * rows + " pixels, got " + argb.length);
        }
        this.pixels = argb.clone();
        this.cols = cols;
        this.rows = rows;
    }

    public synchronized int[] getPixels() {
        return pixels.clone();
    }

    /** Frees the pixels and the address. */
    public synchronized void release() {
        pixels = new int[0];
        cols = 0;
        rows = 0;
        registry.remove(nativeObj);
    }
}
