package com.brivolia.touchretouch.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Base64 image helpers for the segmentation request and reply.
 */
public class ImageUtil {

    /**
     * Drops all white space (line breaks included), leaving plain Base64 text.
     */
    public static String prepareBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        return base64.replaceAll("\\s", "");
    }

    /**
     * Null when the text is not Base64 or not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(prepareBase64(base64), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
