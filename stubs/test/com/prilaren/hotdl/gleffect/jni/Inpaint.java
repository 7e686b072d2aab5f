// Java inpainting for the RetouchJniUtil shadow (stands in for the native glea4j fills): nearest-pixel, diffusion and shifted-copy fills.
package com.prilaren.hotdl.gleffect.jni;

import android.graphics.Bitmap;

final class Inpaint {
    final int w;
    final int h;
    /** The image, ARGB. */
    final int[] img;
    /** Pixels to fill. */
    final boolean[] hole;
    /** Pixels the fill may copy from. */
    final boolean[] source;

    Inpaint(int w, int h, int[] img, boolean[] hole, boolean[] source) {
        this.w = w;
        this.h = h;
        this.img = img;
        this.hole = hole;
        this.source = source;
    }

    /**
     * Hole = dark in mask; source = untouched (opaque white) in both mask and unmask: pixels that
     * either layer covers even in part (a soft edge included) are kept but never copied. Masks of
     * another size are scaled to the image.
     */
    static Inpaint of(Bitmap image, Bitmap mask, Bitmap unmask) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] img = new int[w * h];
        image.getPixels(img, 0, w, 0, 0, w, h);
        int[] m = read(mask, w, h);
        int[] u = read(unmask, w, h);
        boolean[] hole = new boolean[w * h];
        boolean[] source = new boolean[w * h];
        for (int i = 0; i < img.length; i++) {
            hole[i] = dark(m[i]);
            source[i] = m[i] == 0xFFFFFFFF && (u == null || u[i] == 0xFFFFFFFF);
        }
        return new Inpaint(w, h, img, hole, source);
    }

    private static int[] read(Bitmap b, int w, int h) {
        if (b == null) {
            return null;
        }
        Bitmap s = (b.getWidth() == w && b.getHeight() == h) ? b : Bitmap.createScaledBitmap(b, w, h, false);
        int[] px = new int[w * h];
        s.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    /** Black, or transparent, counts as dark. */
    private static boolean dark(int argb) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        return a < 128 || lum < 128;
    }

    void write(Bitmap out, int[] px) {
        writeScaled(out, px, w, h);
    }

    static void writeScaled(Bitmap out, int[] px, int w, int h) {
        if (out.getWidth() == w && out.getHeight() == h) {
            out.setPixels(px, 0, w, 0, 0, w, h);
            return;
        }
        Bitmap src = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        Bitmap s = Bitmap.createScaledBitmap(src, out.getWidth(), out.getHeight(), true);
        int[] scaled = new int[out.getWidth() * out.getHeight()];
        s.getPixels(scaled, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        out.setPixels(scaled, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
    }

    /** The image with the hole pixels taken from fill. */
    int[] merge(int[] fill) {
        int[] res = img.clone();
        for (int i = 0; i < res.length; i++) {
            if (hole[i]) {
                res[i] = fill[i];
            }
        }
        return res;
    }

    private boolean anySource() {
        for (boolean s : source) {
            if (s) {
                return true;
            }
        }
        return false;
    }

    /** {minX, minY, maxX, maxY} of the hole, or null when there is none. */
    private int[] holeBounds() {
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (hole[y * w + x]) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        return maxX < 0 ? null : new int[]{minX, minY, maxX, maxY};
    }

    // ---- JFA: nearest source pixel by jump flooding ----

    /**
     * For each pixel, the index of the nearest source pixel (-1 when unknown), found by jump
     * flooding over the hole's surroundings (the whole image if they hold no source pixel).
     */
    int[] nearestSources() {
        int[] nearest = new int[w * h];
        java.util.Arrays.fill(nearest, -1);
        int[] b = holeBounds();
        if (b == null || !anySource()) {
            return nearest;
        }
        int margin = Math.max(16, Math.max(b[2] - b[0], b[3] - b[1]) / 4);
        int x0 = Math.max(0, b[0] - margin), y0 = Math.max(0, b[1] - margin);
        int x1 = Math.min(w - 1, b[2] + margin), y1 = Math.min(h - 1, b[3] + margin);
        if (!hasSource(x0, y0, x1, y1)) {
            x0 = 0;
            y0 = 0;
            x1 = w - 1;
            y1 = h - 1;
        }
        int rw = x1 - x0 + 1, rh = y1 - y0 + 1;
        int[] cur = new int[rw * rh];
        int[] next = new int[rw * rh];
        for (int y = 0; y < rh; y++) {
            for (int x = 0; x < rw; x++) {
                int g = (y + y0) * w + x + x0;
                cur[y * rw + x] = source[g] ? g : -1;
            }
        }
        int step = Integer.highestOneBit(Math.max(rw, rh));
        boolean extra = true;
        while (step >= 1) {
            for (int y = 0; y < rh; y++) {
                for (int x = 0; x < rw; x++) {
                    int best = cur[y * rw + x];
                    long bestD = best < 0 ? Long.MAX_VALUE : dist2(x + x0, y + y0, best);
                    for (int dy = -step; dy <= step; dy += step) {
                        int ny = y + dy;
                        if (ny < 0 || ny >= rh) {
                            continue;
                        }
                        for (int dx = -step; dx <= step; dx += step) {
                            int nx = x + dx;
                            if (nx < 0 || nx >= rw || (dx == 0 && dy == 0)) {
                                continue;
                            }
                            int s = cur[ny * rw + nx];
                            if (s >= 0) {
                                long d = dist2(x + x0, y + y0, s);
                                if (d < bestD) {
                                    bestD = d;
                                    best = s;
                                }
                            }
                        }
                    }
                    next[y * rw + x] = best;
                }
            }
            int[] t = cur;
            cur = next;
            next = t;
            // One more pass at step 1 after the last halving (JFA+1) mends most misses.
            if (step == 1 && extra) {
                extra = false;
            } else {
                step /= 2;
            }
        }
        for (int y = 0; y < rh; y++) {
            for (int x = 0; x < rw; x++) {
                nearest[(y + y0) * w + x + x0] = cur[y * rw + x];
            }
        }
        return nearest;
    }

    private boolean hasSource(int x0, int y0, int x1, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (source[y * w + x]) {
                    return true;
                }
            }
        }
        return false;
    }

    private long dist2(int x, int y, int index) {
        long dx = x - index % w;
        long dy = y - index / w;
        return dx * dx + dy * dy;
    }

    /** Nearest-source colours, then two 3×3 averaging passes over the hole. */
    int[] fillNearest() {
        int[] nearest = nearestSources();
        int[] res = img.clone();
        for (int i = 0; i < res.length; i++) {
            if (hole[i] && nearest[i] >= 0) {
                res[i] = img[nearest[i]];
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            int[] prev = res.clone();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (hole[y * w + x] && nearest[y * w + x] >= 0) {
                        res[y * w + x] = average3x3(prev, x, y);
                    }
                }
            }
        }
        return res;
    }

    private int average3x3(int[] px, int x, int y) {
        int a = 0, r = 0, g = 0, b = 0, n = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, ny = y + dy;
                // Kept pixels that are no source (protected or partly covered) are not mixed in.
                if (nx < 0 || ny < 0 || nx >= w || ny >= h || !(hole[ny * w + nx] || source[ny * w + nx])) {
                    continue;
                }
                int p = px[ny * w + nx];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
                n++;
            }
        }
        return argb(a / n, r / n, g / n, b / n);
    }

    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // ---- Pixmix stand-in: diffusion from the hole's edge ----

    /**
     * Every non-source pixel reachable from a source gets, layer by layer outwards from the
     * sources, the mean of its already known 8-neighbours; then Gauss-Seidel sweeps replace each
     * with the mean of its 4-neighbours, which smooths the layers into a membrane.
     */
    int[] fillDiffusion() {
        int n = w * h;
        int[] res = img.clone();
        if (!anySource()) {
            return res;
        }
        int[] dist = new int[n];
        java.util.Arrays.fill(dist, Integer.MAX_VALUE);
        int[] queue = new int[n];
        int head = 0, tail = 0;
        for (int i = 0; i < n; i++) {
            if (source[i]) {
                dist[i] = 0;
                queue[tail++] = i;
            }
        }
        int firstUnknown = tail;
        while (head < tail) {
            int p = queue[head++];
            int px = p % w, py = p / w;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = px + dx, ny = py + dy;
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                        continue;
                    }
                    int q = ny * w + nx;
                    if (dist[q] == Integer.MAX_VALUE) {
                        dist[q] = dist[p] + 1;
                        queue[tail++] = q;
                    }
                }
            }
        }
        // Onion peel in BFS order: neighbours one layer closer are already known.
        for (int k = firstUnknown; k < tail; k++) {
            int p = queue[k];
            int px = p % w, py = p / w;
            int a = 0, r = 0, g = 0, b = 0, cnt = 0;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = px + dx, ny = py + dy;
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                        continue;
                    }
                    int q = ny * w + nx;
                    if (dist[q] < dist[p]) {
                        int c = res[q];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        cnt++;
                    }
                }
            }
            res[p] = argb(a / cnt, r / cnt, g / cnt, b / cnt);
        }
        int unknown = tail - firstUnknown;
        int sweeps = Math.min(60, 10 + unknown / Math.max(1, w));
        for (int s = 0; s < sweeps; s++) {
            for (int k = firstUnknown; k < tail; k++) {
                int p = queue[k];
                int px = p % w, py = p / w;
                int a = 0, r = 0, g = 0, b = 0, cnt = 0;
                for (int j = 0; j < 4; j++) {
                    int q = j == 0 ? (px > 0 ? p - 1 : -1)
                            : j == 1 ? (px < w - 1 ? p + 1 : -1)
                            : j == 2 ? (py > 0 ? p - w : -1)
                            : (py < h - 1 ? p + w : -1);
                    if (q < 0 || dist[q] == Integer.MAX_VALUE) {
                        continue;
                    }
                    int c = res[q];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    cnt++;
                }
                if (cnt > 0) {
                    res[p] = argb(a / cnt, r / cnt, g / cnt, b / cnt);
                }
            }
        }
        return merge(res);
    }

    // ---- Shiftmap stand-in: copy of a shifted block ----

    /**
     * Tries shifts of 1, 1.5 and 2 times the hole's size in each direction (and their diagonal
     * combinations). The shift that lands every hole pixel on a source pixel and whose band of
     * pixels around the hole differs least from the same band shifted wins; the hole is then
     * copied from there. Pixels no shift can serve take the nearest-source colour.
     */
    int[] fillShift() {
        int[] res = img.clone();
        int[] b = holeBounds();
        if (b == null || !anySource()) {
            return res;
        }
        int bw = b[2] - b[0] + 1, bh = b[3] - b[1] + 1;
        int[] xs = steps(bw + 2);
        int[] ys = steps(bh + 2);

        // Hole pixels and the band of source pixels within 3 px of the hole.
        int band = 3;
        int x0 = Math.max(0, b[0] - band), y0 = Math.max(0, b[1] - band);
        int x1 = Math.min(w - 1, b[2] + band), y1 = Math.min(h - 1, b[3] + band);
        int[] holes = new int[bw * bh];
        int nh = 0;
        int[] ring = new int[(x1 - x0 + 1) * (y1 - y0 + 1)];
        int nr = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int i = y * w + x;
                if (hole[i]) {
                    holes[nh++] = i;
                } else if (source[i] && nearHole(x, y, band)) {
                    ring[nr++] = i;
                }
            }
        }
        int holeStride = Math.max(1, nh / 20000);
        int ringStride = Math.max(1, nr / 20000);

        int bestDx = 0, bestDy = 0;
        long bestMiss = Long.MAX_VALUE, bestCost = Long.MAX_VALUE;
        for (int dy : ys) {
            for (int dx : xs) {
                if (dx == 0 && dy == 0) {
                    continue;
                }
                long miss = 0;
                for (int k = 0; k < nh; k += holeStride) {
                    if (!usable(holes[k], dx, dy)) {
                        miss++;
                    }
                }
                long cost = 0;
                for (int k = 0; k < nr; k += ringStride) {
                    int p = ring[k];
                    int qx = p % w + dx, qy = p / w + dy;
                    cost += (qx < 0 || qy < 0 || qx >= w || qy >= h) ? 3 * 255 * 255 : colourDist2(img[p], img[qy * w + qx]);
                }
                if (miss < bestMiss || (miss == bestMiss && cost < bestCost)) {
                    bestMiss = miss;
                    bestCost = cost;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        int[] nearest = null;
        for (int k = 0; k < nh; k++) {
            int p = holes[k];
            if (usable(p, bestDx, bestDy)) {
                res[p] = img[p + bestDy * w + bestDx];
            } else {
                if (nearest == null) {
                    nearest = nearestSources();
                }
                if (nearest[p] >= 0) {
                    res[p] = img[nearest[p]];
                }
            }
        }
        return res;
    }

    private static int[] steps(int size) {
        return new int[]{0, size, -size, size * 3 / 2, -size * 3 / 2, size * 2, -size * 2};
    }

    private boolean usable(int p, int dx, int dy) {
        int qx = p % w + dx, qy = p / w + dy;
        return qx >= 0 && qy >= 0 && qx < w && qy < h && source[qy * w + qx];
    }

    private boolean nearHole(int x, int y, int r) {
        for (int ny = Math.max(0, y - r); ny <= Math.min(h - 1, y + r); ny++) {
            for (int nx = Math.max(0, x - r); nx <= Math.min(w - 1, x + r); nx++) {
                if (hole[ny * w + nx]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long colourDist2(int p, int q) {
        long dr = ((p >> 16) & 0xFF) - ((q >> 16) & 0xFF);
        long dg = ((p >> 8) & 0xFF) - ((q >> 8) & 0xFF);
        long db = (p & 0xFF) - (q & 0xFF);
        return dr * dr + dg * dg + db * db;
    }
}
