// Stand-in for OpenCV's Android Utils: copies the pixels of a stand-in Mat into a Bitmap.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {

    /**
     * The bitmap must be mutable and exactly the Mat's size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int cols = mat.cols();
        int rows = mat.rows();
        if (bitmap.getWidth() != cols || bitmap.getHeight() != rows) {
            throw new IllegalArgumentException("Bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " does not match Mat " + cols + "x" + rows);
        }
        bitmap.setPixels(mat.getPixels(), 0, cols, 0, 0, cols, rows);
    }
}
