// Stand-in for the native OpenCV seamless clone: a CPU blend that pastes src into the centre of dst, matching dst's colours at the edge.
package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class FaceMorph {

    /**
     * Writes a dst-sized result into the Mat at matAddr: dst, with src centred on it. The colour
     * difference between dst and src along the pasted rectangle's edge is spread over the inside
     * (each pixel takes the distance-weighted edge differences of its row and column), so the
     * patch takes on dst's colour and light at its edge while keeping src's detail; a narrow band
     * at the edge is also cross-faded into dst.
     */
    public static void seamlessClone(Bitmap dst, Bitmap src, long matAddr) {
        Mat mat = Mat.fromAddress(matAddr);
        if (mat == null) {
            throw new IllegalArgumentException("no Mat at address " + matAddr);
        }
        int dw = dst.getWidth();
        int dh = dst.getHeight();
        int[] out = new int[dw * dh];
        dst.getPixels(out, 0, dw, 0, 0, dw, dh);

        // The part of src that fits, centred on dst.
        int w = Math.min(src.getWidth(), dw);
        int h = Math.min(src.getHeight(), dh);
        if (w < 2 || h < 2) {
            mat.setPixels(out, dw, dh);
            return;
        }
        int sx = (src.getWidth() - w) / 2;
        int sy = (src.getHeight() - h) / 2;
        int ox = (dw - w) / 2;
        int oy = (dh - h) / 2;
        int[] s = new int[w * h];
        src.getPixels(s, 0, w, sx, sy, w, h);

        // Edge differences dst - src per channel, smoothed along the edge to keep noise out.
        float[][] top = new float[3][w];
        float[][] bottom = new float[3][w];
        float[][] left = new float[3][h];
        float[][] right = new float[3][h];
        for (int x = 0; x < w; x++) {
            diff(out[oy * dw + ox + x], s[x], top, x);
            diff(out[(oy + h - 1) * dw + ox + x], s[(h - 1) * w + x], bottom, x);
        }
        for (int y = 0; y < h; y++) {
            diff(out[(oy + y) * dw + ox], s[y * w], left, y);
            diff(out[(oy + y) * dw + ox + w - 1], s[y * w + w - 1], right, y);
        }
        int smooth = Math.max(1, Math.min(w, h) / 20);
        for (int c = 0; c < 3; c++) {
            top[c] = boxBlur(top[c], smooth);
            bottom[c] = boxBlur(bottom[c], smooth);
            left[c] = boxBlur(left[c], smooth);
            right[c] = boxBlur(right[c], smooth);
        }

        int feather = Math.max(1, Math.min(w, h) / 12);
        int[] rgb = new int[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float wl = 1f / (x + 1);
                float wr = 1f / (w - x);
                float wt = 1f / (y + 1);
                float wb = 1f / (h - y);
                float sum = wl + wr + wt + wb;
                int sp = s[y * w + x];
                int di = (oy + y) * dw + ox + x;
                int dp = out[di];
                // Cross-fade weight of the patch: 0 on the edge, 1 from `feather` pixels inside.
                int edge = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
                float t = Math.min(1f, edge / (float) feather);
                for (int c = 0; c < 3; c++) {
                    float offset = (left[c][y] * wl + right[c][y] * wr + top[c][x] * wt + bottom[c][x] * wb) / sum;
                    float v = channel(sp, c) + offset;
                    v = v * t + channel(dp, c) * (1 - t);
                    rgb[c] = Math.max(0, Math.min(255, Math.round(v)));
                }
                out[di] = 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
            }
        }
        mat.setPixels(out, dw, dh);
    }

    private static void diff(int dstPixel, int srcPixel, float[][] into, int index) {
        for (int c = 0; c < 3; c++) {
            into[c][index] = channel(dstPixel, c) - channel(srcPixel, c);
        }
    }

    /** Channel 0 red, 1 green, 2 blue. */
    private static int channel(int argb, int c) {
        return (argb >> (16 - 8 * c)) & 0xFF;
    }

    private static float[] boxBlur(float[] v, int radius) {
        float[] r = new float[v.length];
        for (int i = 0; i < v.length; i++) {
            float sum = 0;
            int n = 0;
            for (int j = Math.max(0, i - radius); j <= Math.min(v.length - 1, i + radius); j++) {
                sum += v[j];
                n++;
            }
            r[i] = sum / n;
        }
        return r;
    }
}
