// Region finding for the RetouchJniUtil shadow (stands in for the native glea4j code): colour region growing and thin-line detection.
package com.prilaren.hotdl.gleffect.jni;

final class Regions {
    /** How much darker or lighter than both sides a line must be (0..255 luminance). */
    private static final int LINE_CONTRAST = 40;
    /** Half-width of the window across a line; lines narrower than 2 * 2 + 1 px are found. */
    private static final int LINE_RADIUS = 2;

    private Regions() {
    }

    /**
     * The 4-connected pixels reachable from (x, y) whose red, green and blue each differ from the
     * colour at (x, y) by at most threshold, and which lie within radius of (x, y).
     */
    static boolean[] grow(int[] px, int w, int h, int x, int y, int threshold, int radius) {
        boolean[] in = new boolean[w * h];
        int seed = px[y * w + x];
        long r2 = (long) radius * radius;
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        in[y * w + x] = true;
        queue[tail++] = y * w + x;
        while (head < tail) {
            int p = queue[head++];
            int cx = p % w, cy = p / w;
            for (int j = 0; j < 4; j++) {
                int nx = cx + (j == 0 ? -1 : j == 1 ? 1 : 0);
                int ny = cy + (j == 2 ? -1 : j == 3 ? 1 : 0);
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                    continue;
                }
                int q = ny * w + nx;
                long dx = nx - x, dy = ny - y;
                if (in[q] || dx * dx + dy * dy > r2 || !similar(seed, px[q], threshold)) {
                    continue;
                }
                in[q] = true;
                queue[tail++] = q;
            }
        }
        return in;
    }

    private static boolean similar(int a, int b, int threshold) {
        return Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF)) <= threshold
                && Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF)) <= threshold
                && Math.abs((a & 0xFF) - (b & 0xFF)) <= threshold;
    }

    /**
     * Pixels of thin lines and specks: a morphological closing (for dark lines) or opening (for
     * light ones) across the line, horizontally or vertically, changes their luminance by more
     * than LINE_CONTRAST. The result is grown by one pixel to take in the lines' soft edges.
     */
    static boolean[] thinLines(int[] px, int w, int h) {
        int n = w * h;
        int[] lum = new int[n];
        for (int i = 0; i < n; i++) {
            int p = px[i];
            lum[i] = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
        }
        boolean[] line = new boolean[n];
        for (int dir = 0; dir < 2; dir++) {
            boolean horizontal = dir == 0;
            int[] closed = slide(slide(lum, w, h, horizontal, true), w, h, horizontal, false);
            int[] opened = slide(slide(lum, w, h, horizontal, false), w, h, horizontal, true);
            for (int i = 0; i < n; i++) {
                if (closed[i] - lum[i] > LINE_CONTRAST || lum[i] - opened[i] > LINE_CONTRAST) {
                    line[i] = true;
                }
            }
        }
        boolean[] grown = new boolean[n];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!line[y * w + x]) {
                    continue;
                }
                for (int ny = Math.max(0, y - 1); ny <= Math.min(h - 1, y + 1); ny++) {
                    for (int nx = Math.max(0, x - 1); nx <= Math.min(w - 1, x + 1); nx++) {
                        grown[ny * w + nx] = true;
                    }
                }
            }
        }
        return grown;
    }

    /** Running max (or min) over LINE_RADIUS pixels either side, along rows or columns. */
    private static int[] slide(int[] v, int w, int h, boolean horizontal, boolean max) {
        int[] out = new int[v.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int best = v[y * w + x];
                for (int d = -LINE_RADIUS; d <= LINE_RADIUS; d++) {
                    int nx = horizontal ? x + d : x;
                    int ny = horizontal ? y : y + d;
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                        continue;
                    }
                    int c = v[ny * w + nx];
                    best = max ? Math.max(best, c) : Math.min(best, c);
                }
                out[y * w + x] = best;
            }
        }
        return out;
    }
}
