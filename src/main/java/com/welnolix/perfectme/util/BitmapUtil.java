package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

import app.image.ImageUtils;

/**
 * Bitmap helpers of the patch screen; the work is done by ImageUtils.
 */
public class BitmapUtil {

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        ImageUtils.recycleBitmap(bitmap);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return ImageUtils.scaleBitmap(bitmap, (int) width, (int) height);
    }
}
