/*
 * Blurs a round spot of a bitmap toward the color of its surroundings. cleanseCircle cuts a square
 * patch around the touch point, and warpPixels rewrites that patch's pixel array in place,
 * blending each pixel inside the brush radius with the average of four pixels further out. The
 * patch is then drawn back onto a copy of the bitmap. sample does the clamped lookup and ARGB
 * unpacking that the blend relies on.
 */
package com.brivolia.touchretouch.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.brivolia.touchretouch.MyApplication;

public class ImageEffects {
    /**
     * Returns a new bitmap with the blended patch drawn at its original offset; on any Throwable
     * the input, or its mutable copy, is returned instead.
     */
    public static Bitmap cleanseCircle(Bitmap source, int x, int y, int brushBaseSize) {
        try{
            int sourceWidth = source.getWidth(), sourceHeight = source.getHeight();

            if (!source.isMutable()) {
                 source = source.copy(Bitmap.Config.ARGB_8888, true);
            }

            // The brush size is already in bitmap pixels. Example: brush 10 gives offset 15 and a
            // 30x30 patch.
            int offset = (int)(brushBaseSize * 1.5f);
            // Corners are clamped at the top and left edges and the size is cut at the right and
            // bottom edges, so near a border the patch shrinks and the touch point is no longer
            // its middle; x 5 with brush 10 gives offsetX 0.
            int offsetX = x - offset >= 0 ? x - offset : 0;
            int offsetY = y - offset >= 0 ? y - offset : 0;
            int rectSize = offset * 2;
            int rectWidth = (offsetX + rectSize < source.getWidth()) ? rectSize : source.getWidth() - offsetX;
            int rectHeight = (offsetY + rectSize < source.getHeight()) ? rectSize : source.getHeight() - offsetY;

            Bitmap distortBitmap = Bitmap.createBitmap(source, offsetX, offsetY, rectWidth, rectHeight);

            int[] pixels = new int[distortBitmap.getWidth() * distortBitmap.getHeight()];
            distortBitmap.getPixels(pixels, 0, distortBitmap.getWidth(), 0, 0, distortBitmap.getWidth(), distortBitmap.getHeight());

            warpPixels(distortBitmap, pixels, brushBaseSize);

            Bitmap newBitmap = Bitmap.createBitmap(distortBitmap.getWidth(), distortBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            newBitmap.setPixels(pixels, 0, distortBitmap.getWidth(), 0, 0, distortBitmap.getWidth(), distortBitmap.getHeight());

            Bitmap result = source.copy(source.getConfig(), true);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // SRC_IN keeps the patch only where the destination already has alpha, scaled by that
            // alpha, so fully transparent areas of the bitmap stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(newBitmap, offsetX, offsetY, paint);
            return result;
        }catch (Throwable e){

        }
        return source;
    }

    /**
     * Works entirely on the pixels array; the bitmap supplies only its size, and pixels outside
     * the radius keep their values.
     */
    private static void warpPixels(Bitmap distortBitmap, int[] pixels, int radius) {
        Point center = new Point(distortBitmap.getWidth() / 2, distortBitmap.getHeight() / 2);

        for (int i = 0; i < distortBitmap.getWidth(); i++) {
            for (int j = 0; j < distortBitmap.getHeight(); j++) {
                ArgbPixel sourcePixel = sample(pixels, i, j, distortBitmap.getWidth(), distortBitmap.getHeight());

                float centerW = distortBitmap.getWidth() / 2.0f;
                float centerH = distortBitmap.getHeight() / 2.0f;
                float distance = (float) Math.sqrt((i - centerW) * (i - centerW) + (j - centerH) * (j - centerH));

                if (distance < radius) {
                    // The four reference points sit 1.3 radii left, right, above and below the
                    // patch center; radius 10 in a 30x30 patch gives center 15 and x 28 and 2, and
                    // sample clamps any point that falls outside.
                    float f = radius * 1.3f;
                    ArgbPixel p1 = sample(pixels, (int)(center.x + f), center.y, distortBitmap.getWidth(), distortBitmap.getHeight());
                    ArgbPixel p2 = sample(pixels, (int)(center.x - f), center.y, distortBitmap.getWidth(), distortBitmap.getHeight());
                    ArgbPixel p3 = sample(pixels, center.x, (int)(center.y + f), distortBitmap.getWidth(), distortBitmap.getHeight());
                    ArgbPixel p4 = sample(pixels, center.x, (int)(center.y - f), distortBitmap.getWidth(), distortBitmap.getHeight());

                    int rInter = (p1.red + p2.red + p3.red + p4.red) / 4;
                    int gInter = (p1.green + p2.green + p3.green + p4.green) / 4;
                    int bInter = (p1.blue + p2.blue + p3.blue + p4.blue) / 4;
                    int aInter = (p1.alpha + p2.alpha + p3.alpha + p4.alpha) / 4;

                    // percent weights the pixel's own color and 1 - percent the average, so the
                    // center takes the average alone and the ring edge keeps its color; at
                    // distance 5 of radius 10 each counts half. Alpha stays as sampled.
                    float percent = distance / radius;
                    sourcePixel.red = (int)(sourcePixel.red * percent);
                    sourcePixel.green = (int)(sourcePixel.green * percent);
                    sourcePixel.blue = (int)(sourcePixel.blue * percent);

                    sourcePixel.red += (int)(rInter * (1 - percent));
                    sourcePixel.green += (int)(gInter * (1 - percent));
                    sourcePixel.blue += (int)(bInter * (1 - percent));

                    int maxX = distortBitmap.getWidth();
                    int maxY = distortBitmap.getHeight();
                    if(i >= 0 && j >= 0&& i <= maxX - 1 && j <= maxY - 1){
                        pixels[(j) * maxX + i] = (sourcePixel.alpha << 24) | (sourcePixel.red << 16) | (sourcePixel.green << 8) | sourcePixel.blue;
                    }
                }
            }
        }
    }

    /**
     * Coordinates are clamped to the array's bounds before lookup, so (-3, 40) in a 30x30 array
     * reads (0, 29); channels are unpacked from an ARGB int with alpha in the top byte.
     */
    public static ArgbPixel sample(int[] pixels, int x, int y, int maxWidth, int maxHeight) {
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;

        int maxX = maxWidth - 1;
        int maxY = maxHeight - 1;

        x = x > maxX ? maxX : x;
        y = y > maxY ? maxY : y;

        int offset = y * maxWidth + x;
        int red = (pixels[offset] >> 16) & 0xff;
        int green = (pixels[offset] >> 8) & 0xff;
        int blue = pixels[offset] & 0xff;
        int alpha = (pixels[offset] >> 24) & 0xff;

        ArgbPixel pixel = new ArgbPixel(red, green, blue, alpha);
        return pixel;
    }
}
