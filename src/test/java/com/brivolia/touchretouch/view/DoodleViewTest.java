/*
 * Drives a DoodleView with synthetic drags on a 200 by 200 layout, renders it into a bitmap and
 * reads single pixels. This checks where each stroke painted and how undo and redo change the
 * result. Native graphics mode is set so that drawing produces real pixels to read.
 */
package com.brivolia.touchretouch.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleViewTest {

    /**
     * Sends a down at the first x, a move for each later x and an up at the last x, all at height
     * y and one millisecond apart.
     */
    static void drag(View view, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    static Bitmap render(View view) {
        // ARGB_8888 at the view's size starts transparent, so untouched pixels read as
        // Color.TRANSPARENT.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    static <T extends View> T laidOut(T view) {
        // EXACTLY specs force a 200 by 200 size whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    static String lastToast() {
        // Runs queued main-thread work so that a just-posted toast is in place before it is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Each stroke paints its colour along the drag only; undo takes the newest stroke off, redo puts it back. */
    @Test
    public void strokesPaintTheirColourAndUndoRedoTheNewest() {
        DoodleView view = laidOut(new DoodleView(RuntimeEnvironment.getApplication(), null));
        view.setColor(Color.GREEN);
        drag(view, 60, 20, 100, 180);
        view.setColor(Color.RED);
        drag(view, 150, 20, 100, 180);

        Bitmap painted = render(view);
        // x = 80 lies inside both drags, which run from 20 to 180. y = 105 falls between the
        // strokes at 60 and 150, and x = 190 is past their end.
        assertEquals(Color.GREEN, painted.getPixel(80, 60));
        assertEquals(Color.RED, painted.getPixel(80, 150));
        assertEquals(Color.TRANSPARENT, painted.getPixel(80, 105));
        assertEquals(Color.TRANSPARENT, painted.getPixel(190, 60));

        // Undo removes only the newest stroke, the red one.
        view.undo();
        Bitmap undone = render(view);
        assertEquals(Color.GREEN, undone.getPixel(80, 60));
        assertEquals(Color.TRANSPARENT, undone.getPixel(80, 150));

        view.redo();
        assertEquals(Color.RED, render(view).getPixel(80, 150));
        // Nothing is left to redo, so the view shows a toast instead.
        view.redo();
        assertEquals("No more redos", lastToast());
    }
}
