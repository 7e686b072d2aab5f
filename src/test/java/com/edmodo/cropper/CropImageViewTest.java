/*
 * Robolectric test of CropImageView's crop frame. It lays the view out at 300x400 around a 200x100
 * bitmap and checks that the default frame covers the fitted picture. It then fixes a 16:9 ratio
 * and drags two corners with synthetic touch events, checking that the frame keeps the ratio and
 * stays inside the picture.
 */
package com.edmodo.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    /**
     * Sends down, a midpoint move, a final move and up, all sharing one down time, so the view
     * sees a continuous gesture rather than a single jump.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Sums the four edge differences into one value so that a single tolerance of 1e-3 covers
     * every edge, and the failure message prints both rectangles.
     */
    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.toShortString() + " vs " + actual.toShortString(), 0f,
                Math.abs(expected.left - actual.left) + Math.abs(expected.top - actual.top)
                        + Math.abs(expected.right - actual.right) + Math.abs(expected.bottom - actual.bottom), 1e-3f);
    }

    /**
     * Checks the ratio within 1e-3, and each edge against the picture with the same slack so that
     * float rounding at the border does not fail the test.
     */
    private static void assertRatioInside(RectF image, RectF frame) {
        assertEquals(16f / 9f, frame.width() / frame.height(), 1e-3f);
        assertTrue(frame + " outside " + image, frame.left >= image.left - 1e-3f && frame.top >= image.top - 1e-3f
                && frame.right <= image.right + 1e-3f && frame.bottom <= image.bottom + 1e-3f);
    }

    /**
     * A 2:1 picture fitted into 300x400 covers (0,125)-(300,275): 16:9 gives the largest centred
     * frame of that ratio, and dragging a corner past the picture or inwards keeps the ratio inside it.
     */
    @Test
    public void fixedRatioFrameIsTheLargestCentredOneAndCornerDragsKeepIt() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        // The 200x100 bitmap scales by min(300/200, 400/100) = 1.5 to 300x150 and is centred
        // vertically, so it spans (400-150)/2 = 125 to 275.
        RectF image = new RectF(0, 125, 300, 275);
        assertRect(image, view.getCropRect());

        view.fixedAspectRatio = true;
        view.setAspectRatio(16, 9);
        // The picture height of 150 limits the frame, so its width is 150*16/9, about 266.67.
        // Centred on x 150, it runs from about 16.67 to 283.33.
        float width = 150 * 16 / 9f;
        RectF frame = view.getCropRect();
        assertRect(new RectF(150 - width / 2, 125, 150 + width / 2, 275), frame);

        // Drags the bottom-right corner outward past the picture. The frame is already the largest
        // 16:9 that fits, so it must stay unchanged.
        drag(view, frame.right, frame.bottom, 350, 450);
        assertRatioInside(image, view.getCropRect());
        assertRect(frame, view.getCropRect());

        // Drags the top-left corner inward to (100,170). The frame shrinks while the opposite
        // corner stays where it was.
        drag(view, frame.left, frame.top, 100, 170);
        RectF dragged = view.getCropRect();
        assertRatioInside(image, dragged);
        assertEquals(frame.right, dragged.right, 1e-3f);
        assertEquals(frame.bottom, dragged.bottom, 1e-3f);
        assertTrue(dragged.width() < frame.width());
    }
}
