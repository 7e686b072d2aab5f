/*
 * Checks when a FrameBuffer allocates its texture. That happens on the first bind, again for a
 * changed size and again after release, but not for a repeat of the same size.
 */
package com.brivolia.touchretouch.opengl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameBufferTest {

    /** Nothing before the first bind; the same size keeps the texture, a new size or a release replaces it. */
    @Test
    public void allocatesOnFirstBindAndAgainOnlyForANewSize() {
        FrameBuffer frameBuffer = new FrameBuffer();
        assertEquals(-1, frameBuffer.getTextureId());

        frameBuffer.bind(64, 32);
        int first = frameBuffer.getTextureId();
        assertTrue(first > 0);
        frameBuffer.unbind();
        frameBuffer.bind(64, 32);
        assertEquals(first, frameBuffer.getTextureId());
        // A bind without a size keeps the current texture.
        frameBuffer.bind();
        assertEquals(first, frameBuffer.getTextureId());

        frameBuffer.bind(32, 64);
        int resized = frameBuffer.getTextureId();
        assertNotEquals(first, resized);

        frameBuffer.release();
        assertEquals(-1, frameBuffer.getTextureId());
        // After release, a bind without a size still yields a new, positive texture id.
        frameBuffer.bind();
        assertNotEquals(resized, frameBuffer.getTextureId());
        assertTrue(frameBuffer.getTextureId() > 0);
    }
}
