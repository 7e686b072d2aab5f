/*
 * Robolectric test that lays out a MosaicView, gives it a 200x200 fixture photo and drags one
 * stroke from (80,10) to (100,190). It renders the view to check the pixelation under the stroke,
 * then steps through undo and redo. The layout, drag, render and last-toast helpers come from
 * DoodleViewTest.
 */
package com.brivolia.touchretouch.view;

import static com.brivolia.touchretouch.view.DoodleViewTest.drag;
import static com.brivolia.touchretouch.view.DoodleViewTest.laidOut;
import static com.brivolia.touchretouch.view.DoodleViewTest.lastToast;
import static com.brivolia.touchretouch.view.DoodleViewTest.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivolia.touchretouch.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap and Canvas draw real pixels, so the rendered view can be read
 * back with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicViewTest {

    /**
     * Under the stroke the photo shows in 1/32 blocks (a red and a white pixel of one block come
     * out alike); outside it nothing is drawn; undo clears the stroke and redo brings it back.
     */
    @Test
    public void pixelatesInBlocksOnlyUnderTheStrokeAndUndoesIt() {
        MosaicView view = laidOut(new MosaicView(RuntimeEnvironment.getApplication(), null));
        Bitmap photo = Fixtures.photo(200, 200);
        view.setMosaicSource(photo, 200, 200);
        drag(view, 80, 10, 100, 190);

        Bitmap mosaic = render(view);
        // The two photo pixels must differ, or the equal mosaic pixels on the next line would
        // prove nothing about blocking.
        assertNotEquals(photo.getPixel(70, 70), photo.getPixel(97, 97));
        assertEquals(mosaic.getPixel(70, 70), mosaic.getPixel(97, 97));
        // Full alpha shows the block is painted opaque, not blended over a transparent background.
        assertEquals(0xFF, Color.alpha(mosaic.getPixel(97, 97)));
        assertEquals(Color.TRANSPARENT, mosaic.getPixel(100, 170));

        view.undo();
        assertEquals(Color.TRANSPARENT, render(view).getPixel(97, 97));
        view.redo();
        assertEquals(mosaic.getPixel(97, 97), render(view).getPixel(97, 97));
        // The first undo removes the redone stroke; the second finds nothing left, which raises
        // the "No more undos" toast.
        view.undo();
        view.undo();
        assertEquals("No more undos", lastToast());
    }
}
