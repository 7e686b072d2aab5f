package com.brivolia.touchretouch.history;

import static org.junit.Assert.assertArrayEquals;

import com.brivolia.touchretouch.support.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorRectTest {

    /**
     * The zoom quad is dp2px(50) / scale either side of the brush, normalised by the image size,
     * in the magnifier's order bottom-left, top-left, bottom-right, top-right; needWipe swaps y.
     */
    @Test
    public void cornersSpanTheBrushZoneNormalisedAndSwapYWhenWiped() {
        float half = DisplayUtil.dp2px(50) / 2f;
        CursorRect rect = new CursorRect();
        rect.setPosition(200, 100);

        rect.updateCorners(400, 200, false, 2f);
        float left = (200 - half) / 400, right = (200 + half) / 400;
        float bottom = (100 - half) / 200, top = (100 + half) / 200;
        assertArrayEquals(new float[]{left, bottom, left, top, right, bottom, right, top}, rect.cornerCoords, 1e-6f);

        rect.updateCorners(400, 200, true, 2f);
        assertArrayEquals(new float[]{left, top, left, bottom, right, top, right, bottom}, rect.cornerCoords, 1e-6f);
    }
}
