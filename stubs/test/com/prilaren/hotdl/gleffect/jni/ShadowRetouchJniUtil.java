// Robolectric shadow standing in for the native glea4j library behind RetouchJniUtil: Java inpainting, region growing and line removal.
package com.prilaren.hotdl.gleffect.jni;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RetouchJniUtil.class)
public class ShadowRetouchJniUtil {
    /** Colour of the removal brush (RemovalPanelControl.getMaskColor), used for the grown region. */
    static final int REGION_COLOR = 0xAADDFF00;

    /** Skips System.loadLibrary("glea4j"); the natives below need no library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The Java versions keep no state between calls, so init and dispose have nothing to do. */
    @Implementation
    public static void init(int w, int h) {
    }

    @Implementation
    public static void dispose() {
    }

    /**
     * out = image, with the pixels black in mask filled from the pixels white in both mask and
     * scratch (the unmask): each takes the colour of the nearest usable pixel, found by jump
     * flooding, then the fill is softened.
     */
    @Implementation
    public static void inpaintJFA(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out) {
        Inpaint job = Inpaint.of(image, mask, scratch);
        job.write(out, job.fillNearest());
    }

    /**
     * Same inputs as inpaintJFA; the fill diffuses inwards from the edge of the hole (layer by
     * layer neighbour averages, then repeated smoothing), giving a smooth blend.
     */
    @Implementation
    public static void inpaintPixmix(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out) {
        Inpaint job = Inpaint.of(image, mask, scratch);
        job.write(out, job.fillDiffusion());
    }

    /**
     * inpaintPixmix on a copy scaled down to at most scaleSize pixels; the filled pixels are
     * scaled back up, the others stay at full resolution.
     */
    @Implementation
    public static void inpaintPixmixScale(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out, int scaleSize) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (scaleSize <= 0 || (long) w * h <= scaleSize) {
            inpaintPixmix(image, mask, scratch, out);
            return;
        }
        double f = Math.sqrt(scaleSize / ((double) w * h));
        int sw = Math.max(1, (int) (w * f));
        int sh = Math.max(1, (int) (h * f));
        Bitmap smallImage = Bitmap.createScaledBitmap(image, sw, sh, true);
        Bitmap smallMask = Bitmap.createScaledBitmap(mask, sw, sh, false);
        Bitmap smallScratch = Bitmap.createScaledBitmap(scratch, sw, sh, false);
        Inpaint small = Inpaint.of(smallImage, smallMask, smallScratch);
        Bitmap smallOut = Bitmap.createBitmap(small.fillDiffusion(), sw, sh, Bitmap.Config.ARGB_8888);
        Bitmap up = Bitmap.createScaledBitmap(smallOut, w, h, true);
        int[] fill = new int[w * h];
        up.getPixels(fill, 0, w, 0, 0, w, h);
        Inpaint full = Inpaint.of(image, mask, scratch);
        full.write(out, full.merge(fill));
    }

    /**
     * Same inputs as inpaintJFA; the hole is filled with a copy of a nearby block of the image,
     * shifted by the offset whose edge matches the hole's surroundings best.
     */
    @Implementation
    public static void inpaintShiftmap(Bitmap image, Bitmap mask, Bitmap scratch, Bitmap out) {
        Inpaint job = Inpaint.of(image, mask, scratch);
        job.write(out, job.fillShift());
    }

    /**
     * out = the 4-connected region around (x, y) whose colours differ from the colour at (x, y)
     * by at most threshold in each channel, within radius pixels of (x, y), painted in the brush
     * colour; everything else is transparent. A point outside the image leaves out empty.
     */
    @Implementation
    public static void smoothEdge(Bitmap image, Bitmap out, int x, int y, int threshold, int radius) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] region = new int[w * h];
        if (x >= 0 && y >= 0 && x < w && y < h) {
            int[] px = new int[w * h];
            image.getPixels(px, 0, w, 0, 0, w, h);
            boolean[] in = Regions.grow(px, w, h, x, y, threshold, radius);
            for (int i = 0; i < in.length; i++) {
                if (in[i]) {
                    region[i] = REGION_COLOR;
                }
            }
        }
        Inpaint.writeScaled(out, region, w, h);
    }

    /**
     * out = image with its thin lines and specks (under 5 px across, clearly darker or lighter
     * than both sides) found and filled in from the pixels around them.
     */
    @Implementation
    public static void spotLines(Bitmap image, Bitmap out) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        boolean[] lines = Regions.thinLines(px, w, h);
        boolean[] source = new boolean[w * h];
        for (int i = 0; i < source.length; i++) {
            source[i] = !lines[i];
        }
        Inpaint job = new Inpaint(w, h, px, lines, source);
        job.write(out, job.fillDiffusion());
    }
}
