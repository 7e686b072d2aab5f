// Stand-in for the native ncnn person-segmentation engine: a colour-distance background mask instead of the model.
package com.prilaren.ncnn4j;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class Ncnn4J {

    /**
     * Returns an ALPHA_8-style mask (ARGB_8888, black, alpha = background: opaque around the person,
     * clear on the person) the size of the input, which the caller cuts out of the picture.
     * The model bytes are not run: the picture is worked on at most targetSize px on its longer
     * side; the background colour is taken as the mean of the border pixels, and a pixel's
     * foreground score is its colour distance from that, weighted towards the centre. Scores above
     * threshold (percent of the largest score) are the person and become clear, with a soft ramp
     * below; a picture with no score at all is background throughout.
     */
    public Bitmap HumanSegAlpha(Bitmap bitmap, byte[] param, byte[] bin, int targetSize, int threshold) {
        int w0 = bitmap.getWidth();
        int h0 = bitmap.getHeight();
        float scale = Math.min(1f, targetSize / (float) Math.max(w0, h0));
        int w = Math.max(1, Math.round(w0 * scale));
        int h = Math.max(1, Math.round(h0 * scale));
        Bitmap small = (w == w0 && h == h0) ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        if (small != bitmap) {
            small.recycle();
        }

        // Mean colour of the border.
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    int p = px[y * w + x];
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
            }
        }
        float br = r / (float) n, bg = g / (float) n, bb = b / (float) n;

        float[] score = new float[w * h];
        float max = 0;
        float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                float dr = Color.red(p) - br, dg = Color.green(p) - bg, db = Color.blue(p) - bb;
                float dist = (float) Math.sqrt(dr * dr + dg * dg + db * db);
                float nx = (x - cx) / Math.max(1f, cx), ny = (y - cy) / Math.max(1f, cy);
                float centre = (float) Math.exp(-(nx * nx + ny * ny));
                float s = dist * centre;
                score[y * w + x] = s;
                max = Math.max(max, s);
            }
        }

        int[] mask = new int[w * h];
        Arrays.fill(mask, 0xFF000000);
        if (max > 0) {
            float cut = max * Math.max(1, Math.min(99, threshold)) / 100f;
            float ramp = cut / 2f;
            for (int i = 0; i < mask.length; i++) {
                float a = (score[i] - (cut - ramp)) / ramp;
                int foreground = Math.max(0, Math.min(255, Math.round(a * 255)));
                mask[i] = (255 - foreground) << 24;
            }
        }
        Bitmap out = Bitmap.createBitmap(mask, w, h, Bitmap.Config.ARGB_8888);
        if (w != w0 || h != h0) {
            Bitmap full = Bitmap.createScaledBitmap(out, w0, h0, true);
            out.recycle();
            out = full;
        }
        return out;
    }

    /**
     * The stand-in keeps no model between calls, so there is nothing to free.
     */
    public void Release() {
    }
}
